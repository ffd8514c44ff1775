package unnamed;

import android.view.View;

import com.velrito.mini.ui.BaseBrightnessFragment;

/**
 * The close button: removes the fragment, whose onDestroyView then stores and tells the host.
 */
public class CloseClickListener implements View.OnClickListener {

	private final BaseBrightnessFragment fragment;

	public CloseClickListener(BaseBrightnessFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.getFragmentManager().beginTransaction().remove(fragment).commit();
	}
}
