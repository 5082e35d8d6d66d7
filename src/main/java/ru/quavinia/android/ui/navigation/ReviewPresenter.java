/*
 * Decides when the review prompt may appear and reacts to its answers by writing the stored start
 * time: now to postpone, Long.MAX_VALUE to disable. After either answer it asks the view for the
 * rate or feedback dialog, using text from the repository.
 */
package ru.quavinia.android.ui.navigation;

import ru.quavinia.android.firebase.AnalyticsUtils;
import ru.quavinia.android.firebase.Param;
import ru.quavinia.android.repository.ReviewRepository;

class ReviewPresenter implements ReviewContract.Presenter {

    /**
     * Static, so the count of passing checks is shared by all instances for the life of the
     * process and is not persisted.
     */
    private static int shownCount;

    private final ReviewContract.View view;
    private final ReviewRepository repository;

    ReviewPresenter(ReviewContract.View view, ReviewRepository repository) {
        this.view = view;
        this.repository = repository;
        view.setPresenter(this);
    }

    /**
     * Example with a threshold interval of 100 ms and an ask threshold of 3: checks before start
     * time + 100 return false, and the third passing check returns true. A gap since the previous
     * check longer than the max inactive time restarts the start time instead. The first test also
     * keeps the later addition from overflowing after disableReview.
     */
    public static boolean shouldShowReview(ReviewRepository repository) {
        long firstLaunchTime = repository.getFirstLaunchTime();
        long currentTime = System.currentTimeMillis();

        if (firstLaunchTime > currentTime) {
            return false;
        }

        long lastLaunchTime = repository.getPreviousCheckTime();
        repository.setPreviousCheckTime(currentTime);

        if (currentTime > lastLaunchTime + repository.getMaxInactiveMillis()) {
            repository.setFirstLaunchTime(currentTime);
            return false;
        }

        if (currentTime < firstLaunchTime + repository.getThresholdInterval()) {
            return false;
        }

        shownCount++;
        AnalyticsUtils.logEvent("review_dialog_check", Param.ofLong("count", shownCount));
        return shownCount >= repository.getThresholdAsk();
    }

    @Override
    public void start() {

    }

    @Override
    public void onPositiveAnswer(boolean doNotShowAgain) {
        if (doNotShowAgain) {
            disableReview();
        } else  {
            postponeReview();
        }

        view.showRateDialog(repository.getStoreText());
    }

    @Override
    public void stop() {

    }

    @Override
    public void onNegativeAnswer(boolean doNotShowAgain) {

        if (doNotShowAgain) {
            disableReview();
        } else  {
            postponeReview();
        }

        view.showFeedbackDialog(repository.getFeedbackText());
    }

    @Override
    public void disableReview() {
        repository.setFirstLaunchTime(Long.MAX_VALUE);
    }

    @Override
    public void postponeReview() {
        // Resets the stored start time to now, so the threshold interval runs again.
        repository.setFirstLaunchTime(System.currentTimeMillis());
    }
}
