package com.galridex.reader.mvi

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.galridex.reader.home.activities.BaseActivity

/** A screen's model: takes the screen's intents and answers view states. */
abstract class MviViewModel<VS, I> : ViewModel() {
    protected val states = MutableLiveData<VS>()

    fun viewStates(): LiveData<VS> = states

    abstract fun processIntent(intent: I)
}

/** A screen that sends intents to its model and renders each view state the model answers. */
abstract class BaseMviActivity<VS, I, VM : MviViewModel<VS, I>> : BaseActivity() {

    abstract fun provideViewModel(): VM

    abstract fun render(viewState: VS)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        provideViewModel().viewStates().observe(this) { render(it) }
    }
}
