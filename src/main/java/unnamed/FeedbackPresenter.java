package unnamed;

import android.content.ActivityNotFoundException;

/**
 * Sends the feedback by email and keeps track of the forced-install tip.
 */
public class FeedbackPresenter implements FeedbackContract.Presenter {
    private FeedbackContract.FeedbackView view;
    private final FeedbackModel model;

    public FeedbackPresenter(FeedbackContract.FeedbackView view, FeedbackModel model) {
        this.view = view;
        this.model = model;
    }

    /**
     * Hides the tip when it was sent before.
     */
    @Override
    public void start() {
        if (view != null && model.isTipSent()) {
            view.hideTip();
        }
    }

    /**
     * Without a network nothing is sent. After onExit the email still goes out but the view is
     * not told.
     */
    @Override
    public void submit(String msg, String category) {
        if (!model.isNetworkAvailable()) {
            if (view != null) {
                view.showNetworkError();
            }
            return;
        }
        try {
            model.sendEmail(msg, category);
        } catch (ActivityNotFoundException e) {
            if (view != null) {
                view.showNoEmailError();
            }
            return;
        }
        if (view != null) {
            view.clearInput();
        }
    }

    @Override
    public void onTipSend() {
        StatisticsReporter.reportForceInstall();
        model.setTipSent();
    }

    /**
     * Lets go of the view; later calls leave it alone.
     */
    @Override
    public void onExit() {
        view = null;
    }
}
