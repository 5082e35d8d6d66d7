/*
 * QuestionDialog variant shown with the dialog_confirm layout.
 */
package ru.quavinia.android.ui.common;

import ru.twentyfouropen.android.R;

public class ConfirmDialog extends QuestionDialog {

  public static ConfirmDialog newInstance() {
    ConfirmDialog messageDialog = new ConfirmDialog();
    return messageDialog;
  }

  /**
   * Returns this so calls can be chained after newInstance().
   */
  public ConfirmDialog setMessageResId(int messageId) {
    setMessageId(messageId);
    return this;
  }

  @Override
  public int getLayoutId() {
    return R.layout.dialog_confirm;
  }
}
