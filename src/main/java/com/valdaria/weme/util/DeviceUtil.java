/*
 * Copies text to the system clipboard and chooses the clipboard API by platform level. The write
 * is handed to UiThreadManager.runOnUiThread, so the service is fetched and written inside that
 * runnable rather than directly in the caller's code.
 */
package com.valdaria.weme.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import com.valdaria.weme.common.UiThreadManager;

public final class DeviceUtil {

    private DeviceUtil() {
    }
    
    /**
     * TargetApi allows the API 11 clipboard classes to compile against a lower minimum, while the
     * runtime SDK check keeps them from running on older devices. The deprecation suppression
     * covers the old text clipboard.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @SuppressWarnings("deprecation")
    public static void setClipboardText(final Context context, final String label, final String text) {
        
        // The runnable captures context, label and text, which is why they are final.
        UiThreadManager.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // From API 11, ClipData keeps the label. The older text clipboard has no label, so
                // label is dropped there.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                    android.content.ClipboardManager clipboard = 
                            (android.content.ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
                    android.content.ClipData clip = android.content.ClipData.newPlainText(label, text);
                    clipboard.setPrimaryClip(clip);
                    
                } else {
                    android.text.ClipboardManager clipboard = 
                            (android.text.ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(text);                
                }
            }
        } );                                
    } 
}
