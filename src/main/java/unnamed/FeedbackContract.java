/*
 * Pairs the calls the presenter makes on the feedback screen with the calls the screen makes on
 * the presenter.
 */
package unnamed;

/**
 * The feedback screen's view and presenter.
 */
public interface FeedbackContract {

    interface FeedbackView {
        void showNetworkError();

        void showNoEmailError();

        void clearInput();

        void hideTip();
    }

    interface Presenter {
        void start();

        void submit(String msg, String category);

        void onTipSend();

        void onExit();
    }
}
