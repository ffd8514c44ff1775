/*
 * Selects a colour when a flag is tapped: it stores the index, paints the lit area and refreshes
 * the indicators.
 */
package unnamed;

import android.view.View;

import com.velrito.mini.ui.ScreenBrightnessFragment;

/**
 * A colour flag: its tag is the colour index.
 */
public class FlagClickListener implements View.OnClickListener {

	private final ScreenBrightnessFragment fragment;

	public FlagClickListener(ScreenBrightnessFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// The tag must be an Integer within the bounds of COLORS; a missing tag throws when it is
		// unboxed.
		fragment.selectnum = (Integer) v.getTag();
		fragment.brightnessBg.setBackgroundColor(fragment.getResources().getColor(
				ScreenBrightnessFragment.COLORS[fragment.selectnum]));
		ScreenBrightnessFragment.updateIndicators(fragment);
	}
}
