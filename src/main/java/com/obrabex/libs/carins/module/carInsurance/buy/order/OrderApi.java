/*
 * Wraps each order endpoint in one static call that posts the order id and reports back
 * asynchronously. Calls that answer with an order go through OrderReply, which parses the data
 * into a CarInsuranceOrderInfo for an OrderCallback. The photo upload and the delete hand the
 * caller's own ApiRequest.Callback to the request unchanged.
 */
package com.obrabex.libs.carins.module.carInsurance.buy.order;

import com.obrabex.libs.carins.common.utils.FileUtils;
import com.obrabex.libs.carins.service.http.request.ApiRequest;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

/**
 * The orders on the insurance server. Query, create and commit answer the order JSON
 * (CarInsuranceOrderInfo.parse); photo and delete answer an empty data.
 */
public class OrderApi {

    /** An order, or why none came: an ApiRequest error code or the server's. */
    public interface OrderCallback {
        void onOrder(CarInsuranceOrderInfo order);

        void onFail(int code, String msg);
    }

    public static void queryOrder(String orderId, OrderCallback callback) {
        ApiRequest.create("/mobile/v1/insurance/order/query.sgi", new OrderReply(callback)).addParam("orderId", orderId).send();
    }

    /**
     * Same request and same answer as queryOrder.
     */
    public static void queryOrderInfo(String orderId, OrderCallback callback) {
        queryOrder(orderId, callback);
    }

    /** One photo of the kind the insurer asked for, sent as Base64 in the "image" field. */
    public static void submitPhoto(String orderId, String photoType, String filePath, ApiRequest.Callback callback) {
        String image;
        try {
            // The whole file is read and encoded in memory before the request is built.
            image = FileUtils.toBase64(new File(filePath));
        } catch (IOException e) {
            // A file that cannot be read is reported as ERROR_NETWORK through the same callback,
            // and no request is sent.
            callback.onFail(ApiRequest.ERROR_NETWORK, "图片读取失败");
            return;
        }
        ApiRequest.create("/mobile/v1/insurance/order/upload_image.sgi", callback).addParam("orderId", orderId)
                .addParam("imageType", photoType).addParam("image", image).send();
    }

    /** Hands the uploaded photos to the insurer; the answer is the order again. */
    public static void commitData(String orderId, OrderCallback callback) {
        ApiRequest.create("/mobile/v1/insurance/order/commit_data.sgi", new OrderReply(callback)).addParam("orderId", orderId).send();
    }

    public static void deleteOrder(String orderId, ApiRequest.Callback callback) {
        // The callback gets the raw answer; nothing is parsed here.
        ApiRequest.create("/mobile/v1/insurance/order/delete.sgi", callback).addParam("orderId", orderId).send();
    }

    /** Parses the order in the answer's data; an order that does not parse is ERROR_PARSE. */
    static class OrderReply implements ApiRequest.Callback {
        private final OrderCallback callback;

        OrderReply(OrderCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(JSONObject data) {
            CarInsuranceOrderInfo order;
            try {
                // Any exception from parsing, not only JSONException, becomes ERROR_PARSE, so
                // callers have one failure path.
                order = CarInsuranceOrderInfo.parse(data);
            } catch (Exception e) {
                callback.onFail(ApiRequest.ERROR_PARSE, "数据解析失败");
                return;
            }
            callback.onOrder(order);
        }

        @Override
        public void onFail(int code, String msg) {
            // Request failures pass through with their own code and message.
            callback.onFail(code, msg);
        }
    }
}
