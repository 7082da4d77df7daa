package com.garvivex.newyadeatest;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * 扫描
 */
public class CaptureActivityAnyOrientation extends CaptureActivity {

}
