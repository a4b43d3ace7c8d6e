package b.z.d.v0;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Editor view model: the value chosen on the current page and whether the page is done.
 */
public class p extends ViewModel {
    /**
     * True once the page needs no more input (its button was clicked or it has none).
     */
    public final MutableLiveData<Boolean> h = new MutableLiveData<>();
    private final MutableLiveData<Object> chosen = new MutableLiveData<>();

    /**
     * The chosen value, set when the action button applies it.
     */
    public MutableLiveData<Object> g() {
        return chosen;
    }
}
