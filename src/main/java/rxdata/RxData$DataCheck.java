package rxdata;

import android.arch.lifecycle.LifecycleOwner;

/**
 * The lifecycle owner that an observed RxData is bound to, or null for none.
 */
class RxData$DataCheck {
    final LifecycleOwner owner;

    RxData$DataCheck(LifecycleOwner owner) {
        this.owner = owner;
    }
}
