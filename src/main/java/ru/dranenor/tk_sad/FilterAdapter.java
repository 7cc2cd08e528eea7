/*
 * Binds a list of FilterEntity objects into two kinds of rows: option rows, shown as tappable
 * chips in a flex layout (or colour swatches when the filter id equals ID_COLOR_FILTER), and range
 * rows shown as a RangeBar with min and max labels. Taps and slider moves write straight into the
 * entity and option objects, and that shared state is later read by isSelected, getSelectedFiltres
 * and getFilterSelected. After each change the adapter calls its FilterListener so the host can
 * refresh its result count and its global clean button. getFilterSelected turns the state into a
 * query map with cost_min, cost_max and an encoded o string.
 */
package ru.dranenor.tk_sad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.appyvet.rangebar.RangeBar;
import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Activity mContext;
    private final LayoutInflater mInflater;

    /**
     * View type codes returned by getItemViewType: type 1 entities use VIEW_FILTER_1, and every
     * other type uses VIEW_FILTER_2.
     */
    private final int VIEW_FILTER_1 = 1;
    private final int VIEW_FILTER_2 = 2;

    /**
     * Filter id whose options are drawn as colour swatches; each of its options' names must parse
     * as an integer colour index.
     */
    private final int ID_COLOR_FILTER = 2;

    private final Typeface mFontRobotoLight;

    /**
     * Entities are mutated in place by the row listeners, so this list holds the live selection
     * state; getItemCount treats null as empty.
     */
    private List<FilterEntity> mItemList;

    private FilterListener filterListener;

    public FilterAdapter(List<FilterEntity> items, Activity context, FilterListener listener) {
        mItemList = items;
        mContext = context;
        mFontRobotoLight = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
        mInflater = context.getLayoutInflater();
        filterListener = listener;
    }

    public FilterEntity getItem(int position) {
        return mItemList.get(position);
    }

    /**
     * Appends without notifying the RecyclerView, so the caller must call a notify method for the
     * new row to appear.
     */
    public void addItem(FilterEntity item) {
        mItemList.add(item);
    }

    @Override
    public int getItemViewType(int position) {
        return mItemList.get(position).type != 1 ? VIEW_FILTER_2 : VIEW_FILTER_1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_FILTER_1) {
            return FilterType1ViewHolder.newInstance(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter_type_1, parent, false));
        } else if (viewType == VIEW_FILTER_2) {
            return FilterType2ViewHolder.newInstance(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter_type_2, parent, false));
        } else {
            return null;
        }
    }

    /**
     * Maps a swatch index from 1 to 13 to a fixed colour; any other index, including 0, yields 0,
     * which is fully transparent.
     */
    private int parseColor(int index) {
        switch (index) {
            case 1:
                return Color.parseColor("#ffeedd");
            case 2:
                return Color.parseColor("#85d6ff");
            case 3:
                return Color.parseColor("#ffff00");
            case 4:
                return Color.parseColor("#009900");
            case 5:
                return Color.parseColor("#663300");
            case 6:
                return Color.parseColor("#ff0000");
            case 7:
                return Color.parseColor("#ff6600");
            case 8:
                return Color.parseColor("#ffffff");
            case 9:
                return Color.parseColor("#ff00bb");
            case 10:
                return Color.parseColor("#666666");
            case 11:
                return Color.parseColor("#3333ff");
            case 12:
                return Color.parseColor("#9900cc");
            case 13:
                return Color.parseColor("#000000");
            default:
                return 0;
        }
    }

    /**
     * Builds the rounded swatch background with a black outline. Index 0 gets a multicolour sweep
     * gradient, positive indexes a solid fill from parseColor, and negative ones no fill.
     * use_alpha drops opacity to 70 of 255; callers pass the selected flag, so selected swatches
     * are drawn faded.
     */
    private GradientDrawable getDrawable(int index, boolean use_alpha) {

        int parseColor = parseColor(index);

        GradientDrawable drawable;

        if (index == 0) {
            int[] colors = {0xffff0000, 0xff00ff00, 0xff0000ff, 0xff00ffff, 0xffff00ff};
            drawable = new GradientDrawable(GradientDrawable.Orientation.TR_BL, colors);
            drawable.setGradientType(GradientDrawable.SWEEP_GRADIENT);
        } else {
            drawable = new GradientDrawable();
        }

        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(4);
        drawable.setAlpha(use_alpha ? 70 : 255);
        drawable.setStroke(1, 0xff000000);

        // This check keeps index 0's gradient from being replaced by the 0 colour that parseColor
        // returns for it.
        if (index > 0) {
            drawable.setColor(parseColor);
        }

        return drawable;
    }

    /**
     * A range row adds cost_min and cost_max only when either bound differs from its original, and
     * a later changed range row overwrites an earlier one. Each option row with selections adds a
     * group to o: for item id 5 with selected options (id 0, value 3) and (id 7, value 2), or
     * becomes ".5-3.7-2" and o gains "_5-3.7-2_.". o is always put, as an empty string when
     * nothing is selected.
     */
    public HashMap<String, String> getFilterSelected() {
        HashMap<String, String> filter = new HashMap<>();

        String o = "";

        String or;

        for (FilterEntity item : mItemList) {
            if (item.type == 2) {
                if (item.cost_min_orig != item.cost_min || item.cost_max_orig != item.cost_max) {
                    filter.put("cost_min", Integer.toString(item.cost_min));
                    filter.put("cost_max", Integer.toString(item.cost_max));
                }
            } else {
                or = "";
                for (FilterOptionEntity option : item.options) {
                    if (!option.selected) {
                        continue;
                    }
                    long value_id = option.id;
                    // An option id of 0 falls back to the owning filter's id.
                    or += "." + (value_id == 0 ? item.id : value_id) + "-" + option.value;
                }
                if (or.length() > 0) o += "_" + or.substring(1) + "_.";
            }
        }

        filter.put("o", o);

        return filter;
    }

    /**
     * A range filter counts as selected when either bound moved from its original; an option
     * filter counts when at least one option is selected.
     */
    private boolean isSelected(FilterEntity filter) {
        boolean isSelected;
        if (filter.type == 2) {
            isSelected = filter.cost_min != filter.cost_min_orig || filter.cost_max != filter.cost_max_orig;
        } else {
            isSelected = false;
            for (FilterOptionEntity option : filter.options) {
                if (option.selected) {
                    isSelected = true;
                    break;
                }
            }
        }
        return isSelected;
    }

    /**
     * Selecting a range filter does nothing, while deselecting resets both bounds to their
     * originals; option filters get the flag on every option.
     */
    private void setSelected(FilterEntity filter, boolean select) {
        if (filter.type == 2) {
            if (!select) {
                filter.cost_max = filter.cost_max_orig;
                filter.cost_min = filter.cost_min_orig;
            }
        } else {
            for (FilterOptionEntity option : filter.options) {
                option.selected = select;
            }
        }
    }

    /**
     * Returns the entities isSelected accepts, in list order; callers use the size to show the
     * global clean button only for more than one.
     */
    public ArrayList<FilterEntity> getSelectedFiltres() {
        ArrayList<FilterEntity> items = new ArrayList<>();
        for (FilterEntity filter : mItemList) {
            if (isSelected(filter)) {
                items.add(filter);
            }
        }
        return items;
    }

    /**
     * Resets every selected filter and redraws just those rows; i tracks the adapter position
     * alongside the for-each loop.
     */
    public void cleanFiltres() {
        int i = 0;
        for (FilterEntity filter : mItemList) {
            if (isSelected(filter)) {
                setSelected(filter, false);
                notifyItemChanged(i);
            }
            i++;
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final FilterEntity item = mItemList.get(position);

        if (holder instanceof FilterType1ViewHolder) {
            final FilterType1ViewHolder holderItem = (FilterType1ViewHolder) holder;

            holderItem.title.setText(item.name);

            // The holder may be recycled from another row, so old chips are removed before the
            // current options are added.
            holderItem.list.removeAllViews();

            for (final FilterOptionEntity opt : item.options) {
                TextView button;

                if (item.id == ID_COLOR_FILTER) {
                    // Swatch chips get no text; the option name is read as the colour index and
                    // the background reflects the current selection.
                    button = (TextView) mInflater.inflate(R.layout.item_filter_color_list, null, false);
                    button.setBackgroundDrawable(getDrawable(Integer.parseInt(opt.name), opt.selected));
                } else {
                    button = (TextView) mInflater.inflate(R.layout.item_filter_option_list, null, false);
                    button.setText(opt.name);
                    button.setTypeface(mFontRobotoLight);
                }

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The view's selected state is toggled first, then drives the swatch
                        // redraw and is copied into the option.
                        button.setSelected(!button.isSelected());

                        if (item.id == ID_COLOR_FILTER) {
                            int index = Integer.parseInt(opt.name);
                            button.setBackgroundDrawable(getDrawable(index, button.isSelected()));
                        }

                        opt.selected = button.isSelected();

                        holderItem.clean.setVisibility(isSelected(item) ? View.VISIBLE : View.INVISIBLE);

                        // The listener runs after opt.selected is written, so its count request
                        // sees the new state.
                        filterListener.onClick(item, opt);

                        filterListener.setVisibleClean(getSelectedFiltres().size() <= 1 ? View.GONE : View.VISIBLE);
                    }
                });

                // Restores the stored selection so recycled or rebound chips show the option's
                // state.
                button.setSelected(opt.selected);

                holderItem.list.addView(button);
            }

            holderItem.clean.setVisibility(isSelected(item) ? View.VISIBLE : View.INVISIBLE);

            // Clears every option of this row and rebinds it via notifyItemChanged, then tells the
            // listener so the count refreshes.
            holderItem.clean.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setSelected(item, false);

                    mItemList.set(position, item);

                    FilterAdapter.this.notifyItemChanged(position);

                    filterListener.onClose(item);

                    filterListener.setVisibleClean(getSelectedFiltres().size() <= 1 ? View.GONE : View.VISIBLE);
                }
            });

        } else if (holder instanceof FilterType2ViewHolder) {
            final FilterType2ViewHolder holderItem = (FilterType2ViewHolder) holder;

            // A bound of zero or below is replaced by its original and written back into the
            // entity, so later selection checks compare real values.
            item.cost_min = item.cost_min > 0 ? item.cost_min : item.cost_min_orig;
            item.cost_max = item.cost_max > 0 ? item.cost_max : item.cost_max_orig;

            holderItem.title.setText(item.name);

            // The end tick is set before the start; if the library rejects the start with
            // IllegalArgumentException, the start falls back to 0.
            holderItem.slider.setTickEnd(item.cost_max_orig);

            holderItem.slider.setTemporaryPins(false);

            try {
                holderItem.slider.setTickStart(item.cost_min_orig);
            } catch (IllegalArgumentException e) {
                holderItem.slider.setTickStart(0);
            }

            // Releasing the slider triggers a count request; returning false leaves the touch for
            // RangeBar itself to handle.
            holderItem.slider.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        filterListener.onClick(item, null);

                        filterListener.setVisibleClean(getSelectedFiltres().size() > 1 ? View.VISIBLE : View.GONE);
                    }

                    return false;
                }
            });

            holderItem.clean.setVisibility(isSelected(item) ? View.VISIBLE : View.INVISIBLE);

            // Pin indices are offsets from the original minimum.
            int index_min = Math.abs(item.cost_min_orig - item.cost_min);
            int index_max = Math.abs(item.cost_min_orig - item.cost_max);
            int endLimit = item.cost_max_orig - item.cost_min_orig;

            // Pins are set only for a non-empty, in-range selection.
            if (index_max >= index_min && index_min >= 0 && index_min <= endLimit && index_max > 0 && index_max <= endLimit) {
                // Example: originals 100 and 500 with bounds 200 and 400 give indices 100 and 300
                // within endLimit 400; an untouched range gives 0 and 400.
                holderItem.slider.setRangePinsByIndices(index_min, index_max);
            }

            holderItem.range_after.setText("ДО " + item.cost_max);
            holderItem.range_before.setText("ОТ " + item.cost_min);

            holderItem.slider.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
                @Override
                public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {
                    item.cost_max = Integer.parseInt(rightPinValue);
                    item.cost_min = Integer.parseInt(leftPinValue);

                    holderItem.range_after.setText("ДО " + item.cost_max);
                    holderItem.range_before.setText("ОТ " + item.cost_min);

                    holderItem.clean.setVisibility(isSelected(item) ? View.VISIBLE : View.INVISIBLE);
                }
            });

            holderItem.clean.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Resets the range to its originals and rebinds the row, which puts the pins
                    // back at 0 and endLimit.
                    item.cost_min = item.cost_min_orig;
                    item.cost_max = item.cost_max_orig;

                    mItemList.set(position, item);

                    FilterAdapter.this.notifyItemChanged(position);

                    filterListener.onClose(item);

                    filterListener.setVisibleClean(getSelectedFiltres().size() > 1 ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mItemList == null ? 0 : mItemList.size();
    }

    /**
     * Host callbacks: onClick after an option toggle (with a null option on a slider release),
     * onClose after a row's clean button, and setVisibleClean with the visibility for the global
     * clean button.
     */
    public interface FilterListener {
        void onClick(FilterEntity entity, FilterOptionEntity option);

        void onClose(FilterEntity entity);

        void setVisibleClean(int visibility);
    }

    /**
     * Holds the clean button, title and flex container of chips for an option row.
     */
    public static class FilterType1ViewHolder extends RecyclerView.ViewHolder {
        ImageButton clean;
        TextView title;
        FlexboxLayout list;

        public FilterType1ViewHolder(View v) {
            super(v);
            this.clean = v.findViewById(R.id.clean);
            this.title = v.findViewById(R.id.title);
            this.list = v.findViewById(R.id.list);
        }

        public static FilterType1ViewHolder newInstance(View v) {
            return new FilterType1ViewHolder(v);
        }
    }

    /**
     * Holds the clean button, title, RangeBar and the two bound labels for a range row.
     */
    public static class FilterType2ViewHolder extends RecyclerView.ViewHolder {
        ImageButton clean;
        TextView title, range_before, range_after;
        RangeBar slider;

        public FilterType2ViewHolder(View v) {
            super(v);
            this.clean = v.findViewById(R.id.clean);
            this.title = v.findViewById(R.id.title);
            this.slider = v.findViewById(R.id.slider);
            this.range_before = v.findViewById(R.id.range_before);
            this.range_after = v.findViewById(R.id.range_after);
        }

        public static FilterType2ViewHolder newInstance(View v) {
            return new FilterType2ViewHolder(v);
        }
    }
}
