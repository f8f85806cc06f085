/*
 * Declares typed fields for the timer layout's container, timer group, text, thumbnail and
 * progress views, plus a nullable TimerViewModel. Subclasses pass the views into the protected
 * constructor in parameter order and must implement setModel, which is how the model is supplied.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.ViewDataBinding;

import viewmodel.TimerViewModel;

public abstract class TimerBinding extends ViewDataBinding {

  /**
   * Stays null until setModel is called, and any reader must handle that.
   */
  @Nullable
  protected TimerViewModel mModel;

  @NonNull
  public final FrameLayout clContainer;
  @NonNull
  public final ConstraintLayout clTimer;
  @NonNull
  public final Group groupTimer;
  @NonNull
  public final TextView messageText;
  @NonNull
  public final ProgressBar progressbarMeetingRoom;
  @NonNull
  public final ImageView thumbnail;
  @NonNull
  public final TextView timerLabel;
  @NonNull
  public final TextView timerText;

  /**
   * Stores each view in its own final field. Three parameters are TextViews, so their argument
   * order alone decides which is messageText, timerLabel or timerText.
   */
  protected TimerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout clContainer, ConstraintLayout clTimer, Group groupTimer,
      TextView messageText, ProgressBar progressbarMeetingRoom, ImageView thumbnail,
      TextView timerLabel, TextView timerText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.clContainer = clContainer;
    this.clTimer = clTimer;
    this.groupTimer = groupTimer;
    this.messageText = messageText;
    this.progressbarMeetingRoom = progressbarMeetingRoom;
    this.thumbnail = thumbnail;
    this.timerLabel = timerLabel;
    this.timerText = timerText;
  }

  /**
   * Takes null, matching the nullable field it fills.
   */
  public abstract void setModel(@Nullable TimerViewModel model);

}
