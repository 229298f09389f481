// Stand-in for the document viewer library's ViewerActivity (a renderer, not rebuilt here): opens the PDF the intent names, counts its pages and keeps the current one; it draws no page.
package org.melrodex.ui.viewer;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.melrodex.core.PageIndex;

/**
 * A horizontal swipe turns the page; past the last or before the first page it asks for the next
 * or previous section. The page shown is reported to currentPageChanged when the document opens,
 * when the viewer starts and when it resumes, and on every page turn or jump.
 */
public class ViewerActivity extends Activity {

    private static final String TAG = "ViewerActivity";
    private static final Pattern PAGE_OBJECT = Pattern.compile("/Type\\s*/Page\\b");

    protected FrameLayout frameLayout;
    private final Controller controller = new Controller();
    private String bookTitle;
    private int pageCount;
    private PageIndex currentIndex = PageIndex.NONE;

    /** Moves the view between the document's pages. */
    public class Controller {

        public void jumpToPage(int viewIndex, float offsetX, float offsetY, boolean addToHistory) {
            if (viewIndex >= 0 && viewIndex < pageCount && viewIndex != currentIndex.viewIndex) {
                showPage(viewIndex);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        frameLayout = new FrameLayout(this);
        View pageView = new View(this);
        final GestureDetector detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                ViewerActivity.this.onSingleTapConfirmed();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                int index = currentIndex.viewIndex;
                if (velocityX < 0) {
                    if (index < pageCount - 1) {
                        showPage(index + 1);
                    } else {
                        jumpToNextSection();
                    }
                } else {
                    if (index > 0) {
                        showPage(index - 1);
                    } else {
                        jumpToPreviousSection();
                    }
                }
                return true;
            }
        });
        pageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return detector.onTouchEvent(event);
            }
        });
        frameLayout.addView(pageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(frameLayout);
        onCreateImpl(savedInstanceState);
        openDocument(getIntent().getData());
    }

    private void openDocument(Uri uri) {
        if (uri == null || uri.getPath() == null) {
            return;
        }
        File file = new File(uri.getPath());
        bookTitle = file.getName();
        pageCount = countPages(file);
        showPage(0);
    }

    /** Counts the page objects of the PDF file. */
    private static int countPages(File file) {
        try {
            InputStream in = new FileInputStream(file);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                Matcher matcher = PAGE_OBJECT.matcher(out.toString("ISO-8859-1"));
                int count = 0;
                while (matcher.find()) {
                    count++;
                }
                return count;
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "can't read " + file, e);
            return 0;
        }
    }

    private void showPage(int index) {
        PageIndex oldIndex = currentIndex;
        currentIndex = new PageIndex(index, index);
        reportPage(oldIndex);
    }

    private void reportPage(PageIndex oldIndex) {
        int page = currentIndex.viewIndex + 1;
        currentPageChanged(oldIndex, currentIndex, page + "/" + pageCount, bookTitle, page);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (bookTitle != null) {
            reportPage(currentIndex);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        onResumeImpl();
        if (bookTitle != null) {
            reportPage(currentIndex);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        onPauseImpl(isFinishing());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        onDestroyImpl(isFinishing());
    }

    public Controller getController() {
        return controller;
    }

    protected void onCreateImpl(Bundle savedInstanceState) {
    }

    protected void onResumeImpl() {
    }

    protected void onPauseImpl(boolean finishing) {
    }

    protected void onDestroyImpl(boolean finishing) {
    }

    /**
     * @param pageText "page/pages"
     * @param singlePageNum the 1-based page in this document
     */
    public void currentPageChanged(PageIndex oldIndex, PageIndex newIndex, String pageText, String bookTitle,
            int singlePageNum) {
    }

    /** Asked for when the user turns past the last page. */
    protected void jumpToNextSection() {
    }

    /** Asked for when the user turns back from the first page. */
    protected void jumpToPreviousSection() {
    }

    protected void onSingleTapConfirmed() {
    }
}
