package app.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * State of the payment-option sheet: which option is picked (the default payment or the billing
 * one) and how the sheet was left.
 */
public class PaymentOptionViewModel extends ViewModel {
    private final MutableLiveData<Boolean> useDefaultPayment = new MutableLiveData<>(true);
    /** null while the sheet is open; true once submitted, false once left with back. */
    private final MutableLiveData<Boolean> result = new MutableLiveData<>();

    public LiveData<Boolean> getUseDefaultPayment() {
        return useDefaultPayment;
    }

    public void setUseDefaultPayment(boolean useDefault) {
        useDefaultPayment.setValue(useDefault);
    }

    public LiveData<Boolean> getResult() {
        return result;
    }

    public void onBackClick() {
        result.setValue(false);
    }

    public void onSubmitClick() {
        result.setValue(true);
    }
}
