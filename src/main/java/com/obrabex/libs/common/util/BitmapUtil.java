/*
 * Downscales a bitmap by re-encoding it as JPEG in memory, reading its bounds, deriving a sample
 * size from the target size plus extra factors for large images, and decoding again as RGB_565.
 * Very elongated panoramic images are returned as they are. Also turns a bitmap into full-quality
 * JPEG bytes.
 */
package com.obrabex.libs.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class BitmapUtil {

	private static final String LOG_TAG = BitmapUtil.class.getSimpleName();
	
	public static Bitmap compressBitmapByResolution(Bitmap bitmap, int dstWidth, int dstHeight) {
		SwitchLogger.e(LOG_TAG,"BitmapUtil.compressBitmapByResolution()");
		// Non-positive targets return the input untouched, which also keeps the divisions below
		// from using zero.
		if (dstWidth <= 0 || dstHeight <= 0) {
			return bitmap;
		}
		Bitmap result = bitmap;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
			ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
			baos.close();
            
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
			// This first pass only fills outWidth and outHeight.
			BitmapFactory.decodeStream(bais, null, options);
			
			int width = options.outWidth, height = options.outHeight;
			int lengthLong = Math.max(width, height);
			int lengthShort = Math.min(width, height);
			SwitchLogger.d(LOG_TAG, "=============src width=" + options.outWidth + ", src height=" + options.outHeight);
			// A 3000x1000 image has a long side of at least 1280 and a ratio of 0.33, below 0.4,
			// so the original bitmap is returned.
			if (lengthLong >= 1280 && 1.0f * lengthShort / lengthLong < 0.4f) {
				// 如果出现全景图，不采取压缩
			} else {
				float corW = 1.0f * options.outWidth / dstWidth;
				float corH = 1.0f * options.outHeight/ dstHeight;
				// Takes the larger factor so both sides fit inside the target.
				float radio = corW > corH ? corW : corH;
				float extRadio = 0;
				// For a 2000x3000 source and 500x500 target, radio is 6 and extRadio is about 2.6,
				// the larger of 2000/768 and 3000/1280, so the total is 8.6 and inSampleSize is 9.
				if (options.outWidth > 1024) {
					extRadio = options.outWidth / 768f;
				}
				if (options.outHeight > 2048) {
					float hCor = options.outHeight / 1280f;
					if (hCor > extRadio)
						extRadio = hCor;
				}

				SwitchLogger.d(LOG_TAG, "=============dst width=" + dstWidth + ", dst height=" + dstHeight);
				float totalRadio = radio + extRadio;
				// Never scales up: totals below 1 become 1.
				if (totalRadio <= 1) {
					totalRadio = 1;
				}

			options.outWidth = (int) (options.outWidth / totalRadio);
			options.outHeight = (int) (options.outHeight / totalRadio);
				options.inSampleSize = (int) Math.ceil(totalRadio);
				SwitchLogger.d(LOG_TAG, "=============ratio=" + radio + ", extRatio=" + extRadio + ",totalRatio=" + totalRadio + ",inSampleSize=" + options.inSampleSize);
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inDither = false;
			options.inPurgeable = true;
			options.inInputShareable = true;
			options.inJustDecodeBounds = false;
				SwitchLogger.d(LOG_TAG, "=============in fact, real dst width=" + options.outWidth + ",real dst height=" + options.outHeight);
				// Rewinds to the start of the bytes so the second decode reads the whole image.
				bais.reset();
            result = BitmapFactory.decodeStream(bais, null, options);
			}
		} catch (Exception e) {
			SwitchLogger.e(e);
			// Any failure returns null rather than the input bitmap.
			result = null;
		}
		
		return result;
	}

	public static byte[] getBytesFromBitmap(Bitmap cover){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] coverByte = null;
		// A null bitmap yields null bytes.
		if(null == cover) {
			coverByte = null;
		}
		else {
			cover.compress(Bitmap.CompressFormat.JPEG, 100, baos);    //variable cover is bitmap,Set compress quality 100%,Will put Compressed data stored in baos
			coverByte = baos.toByteArray();
		}
		return coverByte;
	}

}
