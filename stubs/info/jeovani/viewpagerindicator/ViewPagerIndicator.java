// Stands in for info.jeovani's ViewPagerIndicator (not served here, and built on the pre-AndroidX ViewPager): a row
// of items, one per page of the ViewPager it follows, the current page's item drawn in the selected colours.
package info.jeovani.viewpagerindicator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerIndicator extends LinearLayout {
    private static final int RECTANGLE = 2;  // item type; any other draws circles

    private int itemsCount, itemType, itemElevation, itemWidth = 8, itemHeight = 8, itemMargin = 4, current;
    private List<Integer> selectedColors = List.of(Color.DKGRAY), unselectedColors = List.of(Color.LTGRAY);

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setItemsCount(int count) { itemsCount = count; build(); }

    public void setItemType(int type) { itemType = type; build(); }

    public void setItemSelectedColors(ArrayList<Integer> colors) { if (!colors.isEmpty()) selectedColors = colors; build(); }

    public void setItemsUnselectedColors(ArrayList<Integer> colors) { if (!colors.isEmpty()) unselectedColors = colors; build(); }

    public void setItemElevation(int dp) { itemElevation = dp; build(); }

    public void setItemWidth(int dp) { itemWidth = dp; build(); }

    public void setItemHeight(int dp) { itemHeight = dp; build(); }

    public void setItemMargin(int dp) { itemMargin = dp; build(); }

    /** Follows the pager: its current page's item is the selected one. */
    public void setViewPager(ViewPager viewPager) {
        current = viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                current = position;
                build();
            }
        });
        build();
    }

    private void build() {
        removeAllViews();
        float dp = getResources().getDisplayMetrics().density;
        for (int i = 0; i < itemsCount; i++) {
            List<Integer> colors = i == current ? selectedColors : unselectedColors;
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(itemType == RECTANGLE ? GradientDrawable.RECTANGLE : GradientDrawable.OVAL);
            shape.setColor(colors.get(i % colors.size()));
            View item = new View(getContext());
            item.setBackground(shape);
            item.setElevation(itemElevation * dp);
            item.setSelected(i == current);
            LayoutParams params = new LayoutParams(Math.round(itemWidth * dp), Math.round(itemHeight * dp));
            int margin = Math.round(itemMargin * dp);
            params.setMargins(margin, margin, margin, margin);
            addView(item, params);
        }
    }
}
