package viewmodel;

import androidx.lifecycle.ViewModel;

/**
 * Model of the live-class timer layout (the timer binding's model variable).
 */
public class TimerViewModel extends ViewModel {
}
