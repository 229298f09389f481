/*
 * Robolectric tests cover the reader for a chapter PDF. The chapter is fetched through its
 * .manlist, kept on external storage only under an encrypt- name, handed to the reader as a
 * readable copy, and served again with no requests. The tests also cover paging, the page input,
 * the watermark and the tip dialog, the move to the next section's reader, and the progress PUT
 * sent when the reader is left. Notice screens are checked for opening and sharing their PDFs.
 * setUp clears the request log so that each test checks only its own requests. The helpers open a
 * chapter, build a notice screen, search the view tree depth-first, and read the watermark text by
 * reflection.
 */
package com.ralrano.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.galnotec.phone.GikooPDFActivity;
import com.android.gikoomlp.phone.CourseDetailActivityTest;
import com.android.gikoomlp.phone.NoticeActivity;
import com.android.gikoomlp.phone.entity.NoticeEntity;
import com.google.gson.Gson;
import com.galnotec.phone.huawei.R;
import com.ralrano.AppEnv;
import com.ralrano.common.Preferences;
import com.ralrano.oem.ui.HUAWEI_CourseDetailPager;
import com.ralrano.oem.ui.HUAWEI_CourseDetailPagerTest;
import com.ralrano.part.ebook.PDFOpenHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import galnotec.core.pdf.PDFWaterMark;

import ralrano.core.share.SharedDialog;

import java.lang.reflect.Field;

import java.io.File;
import java.nio.file.Files;

/** Reading a chapter's PDF: fetched by its manlist, kept encrypted, opened in the segmented reader. */
@RunWith(RobolectricTestRunner.class)
public class MPSPDFPagerTest {

    @Before
    public void setUp() throws Exception {
        AppEnv.login("test01", "secret01");
        // The shared wifi helper from the course detail tests runs before any download is
        // attempted.
        CourseDetailActivityTest.wifi();
        // Cleared after login, so the login's own requests are not counted by the tests.
        AppEnv.backend().received.clear();
    }

    /** Taps the Handbook chapter of course 311 and returns the reader intent it starts. */
    static Intent openHandbook(HUAWEI_CourseDetailPager pager) {
        ListView list = (ListView) pager.findViewById(R.id.list_view);
        // The list must hold all four rows first, because position 3 is the Handbook chapter.
        AppEnv.waitUntil(() -> list.getAdapter().getCount() == 4);
        list.performItemClick(null, 3, 3);
        // peekNextStartedActivity leaves the intent in place; getNextStartedActivity then consumes
        // it, so a second call waits for a new start.
        AppEnv.waitUntil(() -> shadowOf(pager).peekNextStartedActivity() != null);
        return shadowOf(pager).getNextStartedActivity();
    }

    @Test
    public void chapterPdfIsFetchedKeptEncryptedOpenedAndCached() throws Exception {
        HUAWEI_CourseDetailPager pager = HUAWEI_CourseDetailPagerTest.open("311");
        Intent read = openHandbook(pager);
        assertEquals(MPSPDFPager.class.getName(), read.getComponent().getClassName());
        // The intent's data path points at the readable copy, whose size must equal the stub PDF
        // on the server.
        File clear = new File(read.getData().getPath());
        assertTrue(Files.readAllBytes(clear.toPath()).length == new File("stubs/server/media/guide-1.pdf").length());
        File dir = new File(Environment.getExternalStorageDirectory(), PDFOpenHelper.PDF_SAVE_PATH);
        // Only the encrypt- copy stays in the save directory; the plain name must not exist there.
        assertTrue(new File(dir, "encrypt-guide-1.pdf").exists());
        assertFalse(new File(dir, "guide-1.pdf").exists());
        assertTrue(AppEnv.backend().received.contains("GET media/guide.pdf.manlist"));
        assertTrue(AppEnv.backend().received.contains("GET media/guide-1.pdf"));

        AppEnv.backend().received.clear();
        assertEquals(MPSPDFPager.class.getName(), openHandbook(pager).getComponent().getClassName());
        // The second open made no requests at all, so it was served from the kept files.
        assertTrue(AppEnv.backend().received.isEmpty());
    }

    @Test
    public void readerPagesJumpsMarksAndSendsRatioOnLeave() throws Exception {
        Intent read = openHandbook(HUAWEI_CourseDetailPagerTest.open("311"));
        // The reader is given window focus right after setup, as a shown screen would get.
        ActivityController<MPSPDFPager> first = Robolectric.buildActivity(MPSPDFPager.class, read).setup().windowFocusChanged(true);
        MPSPDFPager reader = first.get();
        TextView label = (TextView) reader.findViewById(R.id.title_text);
        // The title label reads page 1 of 5 when the reader opens.
        assertEquals(reader.getString(R.string.huawei_pdf_page_info, 1, 5), label.getText().toString());
        // markText reads the watermark view's text, which must be the logged-in account's display
        // name.
        assertEquals("Tess Tester", markText(reader));
        // On first open a dialog shows the page-switch tip; pressing its button stores has_tip.
        assertTrue(CourseDetailActivityTest.hasText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                reader.getString(ralrano.core.R.string.pdf_switch_page_tip)));
        CourseDetailActivityTest.press(reader.getString(ralrano.core.R.string.dialog_btn_know));
        assertTrue(Preferences.getBoolean("has_tip", false));

        // On the first section, moving to the previous section only shows the first-page toast.
        reader.jumpToPreviousSection();
        assertEquals(reader.getString(ralrano.core.R.string.pdf_first_page), ShadowToast.getTextOfLatestToast());
        // The page input is given focus and set as the activity's current focus before any editor
        // action is sent to it.
        EditText page = (EditText) reader.findViewById(R.id.swich_input);
        page.requestFocus();
        shadowOf(reader).setCurrentFocus(page);
        // Page 9 is past the 5 pages, so the invalid-page toast appears and the label is left as
        // it was.
        page.setText("9");
        page.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(reader.getString(R.string.huawei_pdf_invalid_page), ShadowToast.getTextOfLatestToast());
        page.setText("2");
        page.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(reader.getString(R.string.huawei_pdf_page_info, 2, 5), label.getText().toString());

        // Moving to the next section finishes this reader and starts another one for that section.
        reader.jumpToNextSection();
        AppEnv.waitUntil(() -> reader.isFinishing() && shadowOf(reader).peekNextStartedActivity() != null);
        ActivityController<MPSPDFPager> next = Robolectric.buildActivity(MPSPDFPager.class, shadowOf(reader).getNextStartedActivity()).setup();
        MPSPDFPager second = next.get();
        TextView secondLabel = (TextView) second.findViewById(R.id.title_text);
        // The new reader opens at page 4 of the same 5.
        assertEquals(second.getString(R.string.huawei_pdf_page_info, 4, 5), secondLabel.getText().toString());
        // From the last section, moving to the next section shows only the last-page toast.
        second.jumpToNextSection();
        assertEquals(second.getString(ralrano.core.R.string.pdf_last_page), ShadowToast.getTextOfLatestToast());

        // Page 4 of 5 read: 80 goes to the chapter's user task when the reader is left.
        first.pause().stop().destroy();
        // Cleared after the first reader is destroyed, so the wait below sees only the request
        // made by pausing the second reader.
        AppEnv.backend().received.clear();
        next.pause();
        AppEnv.waitUntil(() -> AppEnv.backend().received.contains("PUT notification/user-task/603/"));
    }

    @Test
    public void sharableNoticePdfIsSharedFromTheReader() {
        // A notice with share_able 1 and a content_pic, whose PDF is on the test backend.
        NoticeEntity notice = new Gson().fromJson("{\"name\": \"Store notice\", \"share_able\": 1, \"content_txt\": \"Read it.\", "
                + "\"content_pic\": \"cover.png\", \"content_pdf\": \"" + AppEnv.backend().host() + "media/guide.pdf\"}", NoticeEntity.class);
        Intent intent = new Intent().putExtra("notice_entity", notice).putExtra("notice_id", "501");
        NoticeActivity noticeScreen = Robolectric.buildActivity(NoticeActivity.class, intent).setup().get();
        noticeScreen.findViewById(R.id.notice_check_pdf).performClick();
        AppEnv.waitUntil(() -> shadowOf(noticeScreen).peekNextStartedActivity() != null);
        MPSPDFPager reader = Robolectric.buildActivity(MPSPDFPager.class, shadowOf(noticeScreen).getNextStartedActivity()).setup().get();
        // The share button has no id used here, so it is found by its drawable resource.
        View share = find(reader.getWindow().getDecorView(), ImageView.class, ralrano.core.R.drawable.share_do_blue_selector);
        share.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof SharedDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void sharableNoticeWithoutPictureOpensItsPdfAndClosesItsWaitDialog() {
        // No page images for a cover: the document opens all the same, here through its .gkp.
        NoticeActivity blank = notice("502", "blank.pdf");
        blank.findViewById(R.id.notice_check_pdf).performClick();
        AppEnv.waitUntil(() -> shadowOf(blank).peekNextStartedActivity() != null);
        // A PDF with no page images opens in GikooPDFActivity, not in the segmented reader.
        assertEquals(GikooPDFActivity.class.getName(), shadowOf(blank).getNextStartedActivity().getComponent().getClassName());
        // Opened twice, the second time from the kept manlist: no wait dialog stays.
        NoticeActivity guide = notice("503", "guide.pdf");
        // Each pass consumes the started intent, so the second pass waits for a new start from the
        // kept manlist.
        for (int i = 0; i < 2; i++) {
            guide.findViewById(R.id.notice_check_pdf).performClick();
            AppEnv.waitUntil(() -> shadowOf(guide).getNextStartedActivity() != null);
        }
        // mDialog is private, so it is read by reflection; it must be dismissed after both opens.
        assertFalse(((Dialog) ReflectionHelpers.getField(guide, "mDialog")).isShowing());
    }

    /**
     * Builds a shareable notice without content_pic, pointing at the named file in the backend's
     * media path.
     */
    static NoticeActivity notice(String id, String pdf) {
        NoticeEntity notice = new Gson().fromJson("{\"name\": \"Store notice\", \"share_able\": 1, \"content_txt\": \"Read it.\", "
                + "\"content_pdf\": \"" + AppEnv.backend().host() + "media/" + pdf + "\"}", NoticeEntity.class);
        return Robolectric.buildActivity(NoticeActivity.class, new Intent().putExtra("notice_entity", notice).putExtra("notice_id", id)).setup().get();
    }

    static View find(View v, Class<?> type, int drawable) {
        // Matches only an ImageView, or a subclass of it, whose drawable was created from the
        // given resource id.
        if (type.isInstance(v) && ((ImageView) v).getDrawable() != null
                && shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == drawable) {
            return v;
        }
        // The search is depth-first and returns the first match in child order.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), type, drawable);
                if (found != null) {
                    return found;
                }
            }
        }
        // null when nothing in this subtree matches.
        return null;
    }

    static String markText(MPSPDFPager reader) throws Exception {
        // markText is a private field of PDFWaterMark, so it is read by reflection.
        Field text = PDFWaterMark.class.getDeclaredField("markText");
        text.setAccessible(true);
        // The two-argument find locates the first PDFWaterMark in the reader's window.
        return (String) text.get(find(reader.getWindow().getDecorView(), PDFWaterMark.class));
    }

    static View find(View v, Class<?> type) {
        // Matches by type alone, so any subclass of the given type is returned as well.
        if (type.isInstance(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
