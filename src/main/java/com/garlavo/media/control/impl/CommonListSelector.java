/*
 * Abstract selector that lists its entries in a ListView popup and binds the selected entry's
 * title and description into its own views. Subclasses supply getTitle, getDescription and
 * getCount. The adapter reports a count cached in itemCount, which only clampSelection updates, so
 * refreshSelector has to run after the data changes. Rows come from an inflated layout or a plain
 * TitleDescriptionView. Custom rows that implement Checkable are checked when they match the
 * selection. View ids come from XML attributes or setters, and -1 means there is no view to bind.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import com.garlavo.media.R;

/**
 * <p>列表选择器, 通过ListView和适配器显示数据.
 *  <li>支持通过M_CommonListSelector属性定义项目布局和标题, 描述的id.
 */
public abstract class CommonListSelector extends CommonBaseSelector {

    protected LayoutInflater inflater;

    private SelectorAdapter adapter;

    private ItemClickListener itemClickListener;

    /**
     * Count the adapter shows, copied from getCount() only in clampSelection, so it lags behind
     * the data until refreshSelector is called.
     */
    private int itemCount;

    /**
     * -1 means nothing is selected; setSelection stores any value without a range check.
     */
    private int selection;

    private boolean notifying; //刷新notifyDataSetChanged时,createItemView强制创建项目.

    private int titleId;

    private int descriptionId;

    private int itemsLayoutId;

    private int itemsTitleId;

    private int itemsDescriptionId;

    private int itemsMaxVisibleCount;

    private ListView listView;

    public CommonListSelector(Context context) {
        super(context);
        init(context, null);
    }

    public CommonListSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Every id starts at -1, the value bindTexts treats as no view.
        selection = -1;
        titleId = -1;
        descriptionId = -1;
        itemsLayoutId = -1;
        itemsTitleId = -1;
        itemsDescriptionId = -1;
        itemsMaxVisibleCount = -1;
        inflater = LayoutInflater.from(context);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.M_CommonListSelector, 0, 0);
            titleId = array.getResourceId(R.styleable.M_CommonListSelector_m_titleId, titleId);
            descriptionId = array.getResourceId(R.styleable.M_CommonListSelector_m_descriptionId, descriptionId);
            itemsLayoutId = array.getResourceId(R.styleable.M_CommonListSelector_m_itemsLayout, itemsLayoutId);
            itemsTitleId = array.getResourceId(R.styleable.M_CommonListSelector_m_itemsTitleId, itemsTitleId);
            itemsDescriptionId = array.getResourceId(R.styleable.M_CommonListSelector_m_itemsDescriptionId, itemsDescriptionId);
            itemsMaxVisibleCount = array.getInt(R.styleable.M_CommonListSelector_m_itemsMaximumVisibleCount, itemsMaxVisibleCount);
            array.recycle();
            // Rows fall back to the selector's own title and description ids when no item ids are
            // given; this fallback runs only when attributes were supplied.
            if (itemsTitleId == -1) itemsTitleId = titleId;
            if (itemsDescriptionId == -1) itemsDescriptionId = descriptionId;
        }
    }

    @Override
    protected View createContent() {
        return new ListView(getContext());
    }

    @Override
    protected void setPopupContentView(View view) {
        super.setPopupContentView(view);
        // The popup content must be a ListView; it gets the shared adapter and click listener so
        // later refreshes reach it.
        if (view instanceof ListView) {
            ListView curr = (ListView) view;
            listView = curr;
            curr.setAdapter(getAdapter());
            curr.setOnItemClickListener(getOnItemClickListener());
        } else {
            throw new IllegalStateException("Content must extents list view.");
        }
    }

    public void setItemsLayout(int itemsLayout) {
        itemsLayoutId = itemsLayout;
        // While notifying is true getView builds fresh rows, so visible rows switch to the new
        // layout; the finally block clears the flag even if the refresh throws.
        notifying = true;
        try {
            if (listView != null) {
                // Resetting the adapter drops recycled views inflated from the old layout.
                listView.setAdapter(getAdapter());
            }
            getAdapter().notifyDataSetChanged();
        } finally {
            notifying = false;
        }
    }

    /**
     * 设置标题id和选择器描述的id.
     *
     * @param titleId       id of the title.
     * @param descriptionId id of the description.
     */
    public void setIds(int titleId, int descriptionId) {
        this.titleId = titleId;
        this.descriptionId = descriptionId;
        refreshSelection();
    }

    /**
     * 设置项目标题id和项目描述的id.
     *
     * @param titleId       id of the items title.
     * @param descriptionId id of the items description.
     */
    public void setItemsIds(int titleId, int descriptionId) {
        this.itemsTitleId = titleId;
        this.itemsDescriptionId = descriptionId;
        // The adapter's observers are told the data is invalid so rows are bound again with the
        // new ids.
        getAdapter().notifyDataSetInvalidated();
    }

    /**
     * 设置选择器弹出的最大可见项目数.
     *
     * @param itemsMaximumVisibleCount selector popup的最大可见项目数.
     */
    public void setItemsMaximumVisibleCount(int itemsMaximumVisibleCount) {
        this.itemsMaxVisibleCount = itemsMaximumVisibleCount;
    }

    /**
     * 设置当前选择.
     *
     * @param position 选择该选择器的位置.
     * @see CommonListSelector#getSelection()
     */
    public void setSelection(int position) {
        // Out-of-range values are tolerated here; refreshSelection binds only positions inside
        // itemCount.
        selection = position;
    }

    /**
     * 当前的选择.
     *
     * @return 选择位置.
     * @see CommonListSelector#setSelection(int)
     */
    public int getSelection() {
        return selection;
    }

    /**
     * 通知选择器刷新自身(尤其是数据).
     */
    public void refreshSelector() {
        // Clamping first refreshes itemCount, which the adapter reports, before the list is told
        // to reload.
        clampSelection();
        getAdapter().notifyDataSetChanged();
    }

    protected void clampSelection() {
        // A negative count from the subclass is treated as 0.
        int count = Math.max(getCount(), 0);
        itemCount = count;
        // Only the upper bound is clamped: selection 5 with 3 items becomes 2, with 0 items it
        // becomes -1, and -1 stays -1.
        selection = Math.min(selection, count - 1);
        refreshSelection();
    }

    /**
     * Callback when an item of selector popup was clicked.
     *
     * @param position 选择位置.
     */
    protected void onItemClicked(int position) {
        // The base behaviour only closes the popup and leaves the selection unchanged; subclasses
        // that record the choice override this.
        dismissPopup();
    }

    /**
     * 创建项目视图.
     * </br>
     * <b>Note:</b>
     * </br>如果我们未指定项目布局id当初始化时,
     * 我们将使用{@link TitleDescriptionView}作为项目视图.
     *
     * @param root 实例root ViewGroup
     * @return 创建的项目.
     * @see CommonListSelector#readAttributes(Context, AttributeSet)
     */
    protected View createItemView(ViewGroup root) {
        // A positive layout id is inflated without attaching to root so the ListView supplies its
        // layout params; otherwise a plain text row is built.
        return itemsLayoutId > 0 ? inflater.inflate(itemsLayoutId, root, false) : new TitleDescriptionView(getContext());
    }

    /**
     * 绑定数据到选择器, 包含选择器的标题和描述.
     *
     * @param position the setting item.
     */
    protected void bindItem(int position) {
        // Binds onto this selector's own views, so the closed selector shows the selected entry's
        // texts.
        bindTexts(this, titleId, descriptionId, position);
    }

    /**
     * 绑定数据到ListView控制. 它适用于adapter.getView(int, View, ViewGroup).
     *
     * @param item     item的实例视图要绑定.
     * @param position item的实例数据解析在the arguments.
     * @see SelectorAdapter#getView(int, View, ViewGroup)
     */
    protected void bindItemView(View item, int position) {
        if (item instanceof TitleDescriptionView) {
            CharSequence title = getTitle(position);
            CharSequence description = getDescription(position);
            ((TitleDescriptionView) item).setTitleAndDescription(title, description);
        } else {
            // A custom row that is Checkable is checked only at the selected position.
            if (item instanceof Checkable) {
                ((Checkable) item).setChecked(position == getSelection());
            }
            bindTexts(item, itemsTitleId, itemsDescriptionId, position);
        }
    }

    private void refreshSelection() {
        int selection = getSelection();
        // Binds only inside the cached count; before the first clampSelection itemCount is 0, so
        // nothing is bound.
        if (selection >= 0 && selection < itemCount) {
            bindItem(selection);
        }
    }

    private void bindTexts(View view, int title, int desc, int pos) {
        // An id of -1 skips the lookup, and a found view that is not a TextView is left alone.
        if (title != -1) {
            View text = view.findViewById(title);
            if (text instanceof TextView) {
                ((TextView) text).setText(getTitle(pos));
            }
        }
        if (desc != -1) {
            View text = view.findViewById(desc);
            if (text instanceof TextView) {
                ((TextView) text).setText(getDescription(pos));
            }
        }
    }

    private SelectorAdapter getAdapter() {
        if (adapter == null) {
            adapter = new SelectorAdapter();
        }
        return adapter;
    }

    private ItemClickListener getOnItemClickListener() {
        if (itemClickListener == null) {
            itemClickListener = new ItemClickListener();
        }
        return itemClickListener;
    }

    /**
     * 获取标题的项目和选择器
     *
     * @param position 项目和选择器的位置.
     * @return item和selector的标题.
     */
    protected abstract CharSequence getTitle(int position);

    /**
     * 获取描述的项目和选择器
     *
     * @param position 项目和选择器的位置.
     * @return item和selector的描述.
     */
    protected abstract CharSequence getDescription(int position);

    /**
     * 获取数据的件数.
     *
     * @return 件数
     */
    protected abstract int getCount();

    /**
     * Reports itemCount rather than the outer getCount, so the list size changes only when
     * clampSelection runs.
     */
    private class SelectorAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return itemCount;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Ids are the positions themselves and getItem has no object; row data is read through
            // getTitle and getDescription in bindItemView.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused unless a new item layout is being applied.
            if (convertView == null || notifying) {
                convertView = createItemView(parent);
            }
            bindItemView(convertView, position);
            return convertView;
        }
    }

    private class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> root, View view, int pos, long id) {
            onItemClicked(pos);
        }
    }

    /**
     * 默认的选择器项目显示文本作为标题和描述.
     */
    private static class TitleDescriptionView extends TextView {

        TitleDescriptionView(Context context) {
            super(context);
        }

        /**
         * Title and description are joined with one space, e.g. "720p" and "HD" give "720p HD"; a
         * null title shows only the description.
         */
        void setTitleAndDescription(CharSequence title, CharSequence description) {
            if (title != null) {
                setText(title);
                if (description != null) {
                    append(" ");
                    append(description);
                }
            } else {
                setText(description);
            }
        }
    }
}
