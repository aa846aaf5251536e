/*
 * Wraps a function as an OnSuccessListener, passing each success value to it and dropping its
 * return.
 */
package app.ui

import com.google.android.gms.tasks.OnSuccessListener

class FunctionSuccessListener(
    private val function: Function1<Any?, Any?>,
) : OnSuccessListener<Any?> {
    override fun onSuccess(result: Any?) {
        function.invoke(result)
    }
}
