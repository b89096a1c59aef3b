// Stand-in for the Frontia SDK's Application base class; adds nothing to Application.
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
