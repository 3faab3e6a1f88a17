/*
 * Plain JUnit checks of ClickFilter's repeat-click window and of FeedbackPresenter's calls to its
 * view before and after onExit.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class MenuRulesTest {

    @Test
    public void sameIdWithin500msIsFastAnotherIdOrLaterIsNot() throws Exception {
        ClickFilter filter = new ClickFilter();
        assertFalse(filter.isFastClick(7));
        // Same id right after the first click counts as fast.
        assertTrue(filter.isFastClick(7));
        // A different id is never fast, even within the window.
        assertFalse(filter.isFastClick(8));
        Thread.sleep(500);
        // After 500 ms the same id is no longer fast.
        assertFalse(filter.isFastClick(8));
    }

    @Test
    public void presenterHidesASentTipAndLeavesTheViewAloneAfterExit() {
        final StringBuilder calls = new StringBuilder();
        // Records each view call in order so the whole sequence can be checked at once.
        FeedbackContract.FeedbackView view = new FeedbackContract.FeedbackView() {
            public void showNetworkError() { calls.append("net "); }
            public void showNoEmailError() { calls.append("mail "); }
            public void clearInput() { calls.append("clear "); }
            public void hideTip() { calls.append("hide "); }
        };
        FeedbackPresenter presenter = new FeedbackPresenter(view, new FeedbackModel() {
            public boolean isTipSent() { return true; }
            public boolean isNetworkAvailable() { return false; }
        });
        presenter.start();
        presenter.submit("m", "c");
        presenter.onExit();
        presenter.start();
        presenter.submit("m", "c");
        // First round: the sent tip is hidden, then the missing network is reported, and
        // clearInput never runs. After onExit, start and submit reach the view no more.
        assertEquals("hide net ", calls.toString());
    }
}
