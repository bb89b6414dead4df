/*
 * Reads and sets screen brightness on a 0–100 scale and compares numeric strings.
 * getScreenBrightness scales the system's 0–255 setting down to 0–100. setWindowBrightness scales
 * a 0–100 value up to the window's 0.0–1.0 brightness. The window value affects only that
 * activity's window, not the system setting.
 */
package com.drabelix.reader.internal.device;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

public final class Brightness
{
  
  /**
   * 获得系统亮度值
   * @param context
   * @return 0~100
   */
  public final static int getScreenBrightness(Context context)
  {
    ContentResolver contentResolver = context.getContentResolver();
    
    int brightness = 0;
    
    try
    {
      // The product is formed in int before the float division, e.g. 128*100=12800, /255.0f≈50.2,
      // truncated to 50; a missing setting falls to the catch and returns 0.
      brightness =
        (int) (Settings.System.getInt(contentResolver,
          Settings.System.SCREEN_BRIGHTNESS) * 100 / 255.0f);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    
    return brightness;
  }
  
  /**
   * Returns 1, 0 or -1; empty strings count as 0, e.g. ("7","") gives 1.
   */
  public final static int compareNumeric(String a, String b)
  {
    int x = 0;
    int y = 0;
    
    try
    {
      // If a cannot be parsed, the result is 0 whatever b holds.
      if (TextUtils.isEmpty(a)) x = 0;
      else x = Integer.parseInt(a);
    }
    catch (Exception e)
    {
      // an unparsable first value compares as equal
      return 0;
    }
    
    try
    {
      if (TextUtils.isEmpty(b)) y = 0;
      else y = Integer.parseInt(b);
    }
    catch (Exception e)
    {
      // An unparsable b counts as 0, so ("7","x") gives 1.
      y = 0;
    }
    
    return (x > y) ? 1 : (x == y) ? 0 : -1;
  }
  
  /**
   * 设置窗口亮度<br>
   * @see android.view.WindowManager.LayoutParams#screenBrightness
   * @param activity
   * @param brightness 取值范围为 0~100
   */
  public final static void setWindowBrightness(Activity activity, int brightness)
  {
    Window window = activity.getWindow();
    
    WindowManager.LayoutParams params = window.getAttributes();
    
    // Passing the override-none constant (-1) hands brightness back to the system setting.
    if (brightness == WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE)
    {
      params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
    }
    else
    {
      brightness = Math.max(brightness, 0);
      brightness = Math.min(brightness, 100);
      // After clamping, 150 becomes 100 (1.0f) and 0 or any negative becomes 1 (0.01f), so the
      // window never gets a zero value.
      brightness = (brightness <= 0) ? 1 : brightness;
      
      params.screenBrightness = brightness / 100.0f;
    }
    
    // Changes to params take effect only once they are set back on the window.
    window.setAttributes(params);
  }
  
}
