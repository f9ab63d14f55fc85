package app.session.state

import androidx.lifecycle.MutableLiveData

/** Whether the OCR access token could be had; set from worker threads with postValue. */
object LoginState {
    /**
     * Has no initial value, so observers receive nothing until the first postValue.
     */
    val loginStatus = MutableLiveData<Boolean>()
}
