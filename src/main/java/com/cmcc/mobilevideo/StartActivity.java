package com.cmcc.mobilevideo;

import com.calnolor.activity.AppFakeActivity;

/**
 * All behaviour comes from AppFakeActivity; this class only exposes it under this package name.
 */
public class StartActivity extends AppFakeActivity {
}
