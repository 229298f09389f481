/*
 * Exercises SendQuestionActivity with Robolectric against the AppEnv backend. Tests add a picture
 * through a helper that walks the add button's popup, a gallery pick result and a crop result.
 * They then check the full send by reading the newest post back over HTTP. Other tests check that
 * a picture removed mid-upload leaves mImageList empty, that long-pressing the add slot keeps the
 * list unchanged, and that blank text is refused with no POST recorded.
 */
package com.android.galnotec.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.galnotec.phone.huawei.R;
import com.ralrano.AppEnv;
import com.ralrano.common.Preferences;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import ralrano.core.component.HorizontalListView;

/** Asking a question: text and a picture from the gallery, sent to the platform; an empty question is refused. */
@RunWith(RobolectricTestRunner.class)
public class SendQuestionActivityTest {

    @Before
    public void setUp() throws Exception {
        AppEnv.login("test01", "secret01");
        // Clearing the recorded requests lets each test's contains checks see only its own
        // traffic.
        AppEnv.backend().received.clear();
    }

    @Test
    public void questionWithAPictureFromTheGalleryIsSent() throws Exception {
        SendQuestionActivity ask = Robolectric.buildActivity(SendQuestionActivity.class).setup().get();
        addPictureFromGallery(ask);

        assertEquals(View.VISIBLE, ask.findViewById(R.id.add_pic_ll).getVisibility());
        // Two adapter items are the picked picture plus the add slot, which alone gives a count of
        // 1.
        assertEquals(2, ((HorizontalListView) ask.findViewById(R.id.pic_list)).getAdapter().getCount());
        // The picture's address arrives once its upload is done.
        AppEnv.waitUntil(() -> ((JSONArray) ReflectionHelpers.getField(ask, "mImageList")).length() == 1);
        ((EditText) ask.findViewById(R.id.send_content)).setText("Can I take an exam twice?");
        ask.findViewById(R.id.send_btn).performClick();
        // A successful send finishes the activity, so the toast is checked only after isFinishing
        // turns true.
        AppEnv.waitUntil(ask::isFinishing);
        assertEquals("Your question was sent.", ShadowToast.getTextOfLatestToast());

        // order=-create_time with count=1 returns just the newest post, the one sent above.
        JSONObject newest = get("social/plane/?order=-create_time&count=1").getJSONArray("results").getJSONObject(0);
        assertEquals("Can I take an exam twice?", newest.getString("content"));
        assertEquals("test01", newest.getJSONObject("owner_info").getString("account_name"));
        String image = newest.getJSONArray("images").getJSONObject(0).getString("image");
        // A 200 for the stored image address shows the uploaded picture is actually served.
        assertEquals(200, ((HttpURLConnection) new URL(image).openConnection()).getResponseCode());
        assertEquals("true", newest.getString("is_inPlaneApron"));
    }

    @Test
    public void pictureTakenAwayBeforeItsUploadEndsIsNotSent() throws Exception {
        SendQuestionActivity ask = Robolectric.buildActivity(SendQuestionActivity.class).setup().get();
        addPictureFromGallery(ask);
        HorizontalListView pics = (HorizontalListView) ask.findViewById(R.id.pic_list);
        // Position 0 is the picture; clicking it removes it before its upload has answered.
        pics.getOnItemClickListener().onItemClick(pics, null, 0, 0);      // taken away at once
        AppEnv.waitUntil(() -> AppEnv.backend().received.contains("POST util/upload/"));
        // The sleep lets the upload's late answer come back, so the check below sees anything it
        // would add.
        Thread.sleep(500);                                              // its address comes back
        AppEnv.waitUntil(() -> true);
        // Zero entries: the address that arrived for the removed picture was not kept.
        assertEquals(0, ((JSONArray) ReflectionHelpers.getField(ask, "mImageList")).length());
    }

    /** Picks a picture from the gallery and crops it, as the add button's popup leads. */
    static void addPictureFromGallery(SendQuestionActivity ask) {
        // The add button opens a popup window; the gallery entry in it starts an ACTION_PICK for a
        // result.
        ask.findViewById(R.id.add_pic).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.from_gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(ask).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // receiveResult hands the pick result to the activity, which then starts the crop intent
        // checked next.
        shadowOf(ask).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ShadowActivity.IntentForResult crop = shadowOf(ask).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop result carries a 256x256 solid blue bitmap in the "data" extra.
        Bitmap photo = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        shadowOf(ask).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
    }

    @Test
    public void longPressOnTheAddSlotKeepsTheScreen() {
        SendQuestionActivity ask = Robolectric.buildActivity(SendQuestionActivity.class).setup().get();
        HorizontalListView pics = (HorizontalListView) ask.findViewById(R.id.pic_list);
        // The last position, count minus 1, is the add slot; a long press on it must leave the
        // count at 1.
        pics.getOnItemLongClickListener().onItemLongClick(pics, null, pics.getAdapter().getCount() - 1, 0);
        assertEquals(1, pics.getAdapter().getCount());
    }

    @Test
    public void emptyQuestionIsRefusedBeforeSending() {
        SendQuestionActivity ask = Robolectric.buildActivity(SendQuestionActivity.class).setup().get();
        ((EditText) ask.findViewById(R.id.send_content)).setText("   ");
        ask.findViewById(R.id.send_btn).performClick();
        assertEquals("Please write your question first.", ShadowToast.getTextOfLatestToast());
        assertFalse(AppEnv.backend().received.contains("POST social/plane/"));
        assertFalse(ask.isFinishing());
    }

    /**
     * Reads a backend path with the stored token, defaulting to ""; HttpURLConnection's
     * getInputStream throws on an error status, failing the test.
     */
    private static JSONObject get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppEnv.backend().host() + path).openConnection();
        c.setRequestProperty("Authorization", "Token " + Preferences.getString("token", ""));
        // The "\\A" delimiter makes next() return the whole body as one token; both streams close
        // on exit.
        try (InputStream in = c.getInputStream(); Scanner sc = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(sc.next());
        }
    }
}
