/*
 * Static helpers that open the system dialer, the messaging app or the mail app through
 * ACTION_DIAL and ACTION_SENDTO intents. It also hides the soft keyboard and crops a photo into a
 * round contact head. All three intent helpers go through start, which adds the new-task flag when
 * the context is not an Activity.
 */
package com.zenrimex.rcs.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Hands numbers and addresses to the system apps (phone, messages, mail) and shapes contact heads.
 */
public class ContactActions {

    /** A regular call: the system phone opens with the number. */
    public static void dial(Context context, String number) {
        // Uri.encode makes characters such as # or spaces in the number part of the tel: URI
        // rather than URI syntax.
        start(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(number))));
    }

    public static void dialNumber(Activity activity, String number) {
        dial(activity, number);
    }

    public static void sendSms(Context context, String number) {
        start(context, new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(number))));
    }

    public static void sendMail(Context context, String address) {
        start(context, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address)));
    }

    /**
     * Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a context that is
     * not an Activity, such as an application or service context.
     */
    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token identifies which window's input to hide, so the view must be attached
        // for this call to take effect.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** The contact head: the photo's centre cut to a circle. */
    public static Bitmap processHead(Bitmap photo) {
        // The square side is the shorter edge. For example, a 200×100 photo gives a 100×100 head.
        int size = Math.min(photo.getWidth(), photo.getHeight());
        Bitmap head = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(photo, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        android.graphics.Matrix shift = new android.graphics.Matrix();
        // This centres the square. For a 200×100 photo the shader shifts by (-50, 0), so columns
        // 50 to 149 fill the circle.
        shift.setTranslate(-(photo.getWidth() - size) / 2f, -(photo.getHeight() - size) / 2f);
        shader.setLocalMatrix(shift);
        paint.setShader(shader);
        // A circle of radius size/2 at the centre is painted with the shifted photo, and the
        // corners stay transparent in the ARGB_8888 bitmap.
        new Canvas(head).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return head;
    }
}
