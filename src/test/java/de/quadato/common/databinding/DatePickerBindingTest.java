/*
 * Inflates the common module's date_picker layout through DataBindingUtil and checks three things:
 * the generated DatePickerBindingImpl is used, its picker views are bound, and the year picker's
 * visibility follows the showYear observable. Two more tests build a DateTimePicker and a
 * WeekTimePicker from attribute sets that give textSize as 37px beside an 11px padding, so a
 * padding of 11 can only have come from the padding attribute.
 */
package de.quadato.common.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.quadato.common.R;
import de.quadato.common.views.datetimepicker.DateTimePicker;
import de.quadato.common.views.weektimepicker.WeekTimePicker;

/**
 * The date picker layout of the common module, bound through the app's mapper chain; the date and time picker
 * built around it hands its padding attribute, not its text size, to its pickers; the week and time picker takes its
 * left padding from its paddingLeft attribute, not from its text size.
 */
@RunWith(RobolectricTestRunner.class)
public class DatePickerBindingTest {

	@Test
	public void inflatesItsBindingAndFollowsTheShowYearObservable() {
		// The AppCompat theme wrapper lets the inflated views resolve AppCompat theme attributes.
		ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), androidx.appcompat.R.style.Theme_AppCompat_Light);
		// With attachToRoot false, the FrameLayout only supplies layout parameters and never holds
		// the view.
		DatePickerBinding binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.date_picker, new FrameLayout(context), false);
		assertTrue(binding instanceof DatePickerBindingImpl);
		assertNotNull(binding.dayPicker);
		assertNotNull(binding.monthPicker);
		assertNotNull(binding.pickers);

		ObservableBoolean showYear = new ObservableBoolean(false);
		binding.setShowYear(showYear);
		// executePendingBindings applies the observable's value at once instead of on the next
		// frame, and is repeated after each change.
		binding.executePendingBindings();
		assertEquals(View.GONE, binding.yearPicker.getVisibility());

		showYear.set(true);
		binding.executePendingBindings();
		assertEquals(View.VISIBLE, binding.yearPicker.getVisibility());
	}

	@Test
	public void aDateTimePickersPaddingAttributeReachesItsPickers() {
		ContextThemeWrapper context = new ContextThemeWrapper(Robolectric.buildActivity(Activity.class).setup().get(), androidx.appcompat.R.style.Theme_AppCompat_Light);
		DateTimePicker picker = new DateTimePicker(context, Robolectric.buildAttributeSet()
				.addAttribute(android.R.attr.textSize, "37px").addAttribute(android.R.attr.padding, "11px").build());
		// The padding has to pass through two nested bindings, the DateTimePicker's and its inner
		// date picker's, to reach the day picker.
		assertEquals(11, picker.binding.datePicker.binding.dayPicker.getPaddingLeft());
	}

	@Test
	public void aWeekTimePickersLeftPaddingComesFromItsPaddingLeftAttribute() {
		ContextThemeWrapper context = new ContextThemeWrapper(Robolectric.buildActivity(Activity.class).setup().get(), androidx.appcompat.R.style.Theme_AppCompat_Light);
		WeekTimePicker picker = new WeekTimePicker(context, Robolectric.buildAttributeSet()
				.addAttribute(android.R.attr.textSize, "37px").addAttribute(android.R.attr.paddingLeft, "11px").build());
		assertEquals(11, picker.getPaddingLeft());
	}
}
