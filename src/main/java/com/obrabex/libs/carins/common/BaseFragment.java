package com.obrabex.libs.carins.common;

import android.app.Fragment;

/**
 * 基础Fragment
 */
public class BaseFragment extends Fragment {

}
