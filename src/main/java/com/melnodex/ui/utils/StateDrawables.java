/*
 * Builds StateListDrawable selectors from drawable resources. createSelector appends fixed
 * suffixes to a prefix, and createSelectorFromNames resolves those names to ids in the app's
 * package. createSelectorFromIds then loads each drawable it finds, and createStateList adds the
 * states in a fixed priority order. A missing image is skipped rather than failing.
 */
package com.melnodex.ui.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class StateDrawables {
	static final String suffixNormal = "_normal";
	static final String suffixPressed = "_pressed";
	static final String suffixDisabled = "_disabled";
	static final String suffixSelected = "_selected";
	static final String suffixFocused = "_focused";

	public static StateListDrawable createSelector(Context context,String prefix){
		   String id_normal = prefix + suffixNormal;
		   String id_pressed = prefix + suffixPressed;
		   String id_disabled = prefix + suffixDisabled;
		   String id_selected = prefix + suffixSelected;
		   String id_focused = prefix + suffixFocused;
		   
		   
		   // For prefix "btn" this looks up btn_normal, btn_selected, btn_pressed, btn_disabled
		   // and btn_focused, passed in the callee's parameter order.
		   return createSelectorFromNames(context, id_normal,  id_selected, id_pressed, id_disabled, id_focused);
	}
	
	
	public static StateListDrawable createSelectorFromNames(Context context,
			String normalName, String selectedName, String pressedName,
			String disabledName, String focusedName) {
		Resources resources = context.getResources();
		String packageName = context.getPackageName();
		int idNormal = resources.getIdentifier(normalName, "drawable",
				packageName);
		int idSelected = resources.getIdentifier(selectedName, "drawable",
				packageName);
		int idPressed = resources.getIdentifier(pressedName, "drawable",
				packageName);
		int idDisabled = resources.getIdentifier(disabledName, "drawable",
				packageName);
		int idFocused = resources.getIdentifier(focusedName, "drawable",
				packageName);

		return createSelectorFromIds(context, idNormal, idSelected, idPressed,
				idDisabled, idFocused);
	}

	
	public static StateListDrawable createSelectorFromIds(Context context,
			int idNormal, int idSelected, int idPressed, int idDisabled,
			int idFocused) {
		Resources resources = context.getResources();
		// getIdentifier returns 0 for a name with no drawable; that id is skipped here because
		// getDrawable would throw Resources.NotFoundException.
		Drawable normal = idNormal == 0 ? null : resources
				.getDrawable(idNormal);
		Drawable selected = idSelected == 0 ? null : resources
				.getDrawable(idSelected);
		Drawable pressed = idPressed == 0 ? null : resources
				.getDrawable(idPressed);
		Drawable disabled = idDisabled == 0 ? null : resources
				.getDrawable(idDisabled);
		Drawable focused = idFocused == 0 ? null : resources
				.getDrawable(idFocused);

		return createStateList(normal, selected, pressed, disabled, focused);
	}

	
	public static StateListDrawable createStateList(Drawable normal,
			Drawable selected, Drawable pressed, Drawable disabled,
			Drawable focused) {
		// A StateListDrawable uses the first entry whose states match, so the order below sets
		// priority: a selected view that is also pressed shows the selected image.
		StateListDrawable bg = new StateListDrawable();

		// Change background by state
		if (selected != null) {
			bg.addState(new int[] { android.R.attr.state_selected,
					android.R.attr.state_enabled }, selected);
			bg.addState(new int[] { android.R.attr.state_checked }, selected);

		}
		if (pressed != null) {
			bg.addState(new int[] { android.R.attr.state_pressed }, pressed);
		}
		if (focused != null) {
			bg.addState(new int[] { android.R.attr.state_focused }, focused);
		}
		if (disabled != null) {
			// A negated attribute matches only when that state is absent, so this entry covers
			// disabled views.
			bg.addState(new int[] { -android.R.attr.state_enabled }, disabled);
		}
		if (normal != null) {
			// The empty set matches every state, so it must be added last; without a normal image,
			// a view in none of the listed states shows nothing.
			bg.addState(new int[] {}, normal);
		}
		return bg;
	}
	
}
