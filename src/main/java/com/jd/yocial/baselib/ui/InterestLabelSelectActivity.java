/*
 * Lets the user pick up to 20 interest tags from categories loaded through the view model, and
 * hands the picks back to the caller as an activity result. launch passes any current picks in,
 * initData reads them, and bindData registers a LiveData observer and fires the request. The
 * observer flattens the categories into a left menu list and a right grid list, then builds the
 * adapters. Each change keeps mSelectedList and the chip children of wwvSelectLabelGroup at the
 * same indices, updates badgeMap and the left menu counts from it, and flips the right bean's
 * selected flag. Scrolling the right grid moves the left selection, and tapping a left item
 * scrolls the grid.
 */
package com.jd.yocial.baselib.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.jd.android.sdk.partnerlib.R;
import com.jd.yocial.baselib.base.activity.ProjectActivity;
import com.jd.yocial.baselib.bean.LabelListBean;
import com.jd.yocial.baselib.bean.LabelMenuBean;
import com.jd.yocial.baselib.ui.adapter.LeftMenuAdapter;
import com.jd.yocial.baselib.ui.adapter.RightLabelListAdapter;
import com.jd.yocial.baselib.util.DisPlayUtil;
import com.jd.yocial.baselib.util.GsonUtils;
import com.jd.yocial.baselib.util.JDMaUtils;
import com.jd.yocial.baselib.viewmodel.UserPageViewModel;
import com.jd.yocial.baselib.widget.WordWrapView;
import com.jd.yocial.baselib.widget.view.Toasts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * <p>
 * Description: 兴趣标签选择页 <br>
 * </p>
 */

public class InterestLabelSelectActivity extends ProjectActivity<UserPageViewModel> implements
        LeftMenuAdapter.onItemSelectedListener, WordWrapView.OnWrapViewItemClickListener ,BaseViewHolder.OnItemClickListener {

    RecyclerView leftMenuRecycleView;
    RecyclerView rightLabelRecycleView;
    TextView tvMenuSelectedCounts;
    WordWrapView wwvSelectLabelGroup;
    ScrollView svUserLabelSelectedGroup;

    private LeftMenuAdapter leftAdapter;
    private RightLabelListAdapter rightAdapter;

    private boolean leftClickType = false;
    /**
     * Menu items in category order, one per server category; each item's label list has the same
     * size as that category's tags. The field is static, so its contents are shared across
     * instances until onDestroy clears it.
     */
    public static ArrayList<LabelMenuBean> mLeftMenuList = new ArrayList<>();
    /**
     * Flat list shown in the right grid: for each category, one title bean followed by that
     * category's tag beans. Category c's title therefore sits at the sum of (tag count + 1) over
     * all earlier categories.
     */
    private ArrayList<LabelMenuBean.LabelBean> mRightLabelList = new ArrayList<>();
    /**
     * Currently picked tags. Index i here always matches child i of wwvSelectLabelGroup, because
     * chips and entries are appended and removed at the same positions.
     */
    ArrayList<LabelMenuBean.LabelBean> mSelectedList = new ArrayList<>();
    /**
     * Maps a category index to the number of picked tags in that category; each change is copied
     * into the matching left menu item's badge count.
     */
    HashMap<Integer, Integer> badgeMap = new HashMap<>();
    private int loopcount = 0;
    /**
     * Holds the result of the last add or remove attempt; onItemClick flips the bean's selected
     * flag only when this is true.
     */
    boolean isNotify ;

    /**
     * Request code for startActivityForResult; the caller matches it in onActivityResult to read
     * the "selectedLabelList" extra set by the save menu action.
     */
    public static int RequestCode = 2001;

    /**
     * 启动方法
     *
     * @param list 调用当前选中标签列表，传null ，则返回所有标签列表
     */
    public static void launch(Activity activity, ArrayList<LabelMenuBean.LabelBean> list) {
        // With a null activity, nothing is started. The extra is only attached for a non-empty
        // list, so initData sees either a list or no extras at all.
        if (activity != null) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            intent.setClass(activity, InterestLabelSelectActivity.class);
            if (list != null && list.size() > 0) {
                bundle.putSerializable("selectedLabelList", list);
                intent.putExtras(bundle);
            }
            activity.startActivityForResult(intent, RequestCode);

        }
    }

    @Override
    protected void bindData() {
        super.bindData();
        // Runs after super.bindData so the view model is ready before the observer is attached and
        // the request goes out.
        requestLabelList();
    }

    @Override
    protected void initData() {
        // When extras exist but carry no list, an empty list is substituted; without extras,
        // mSelectedList keeps its initialized empty list.
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle mBundle = getIntent().getExtras();
            if (mBundle != null) {
                mSelectedList = (ArrayList<LabelMenuBean.LabelBean>) mBundle.getSerializable("selectedLabelList");
            }
            if (mSelectedList == null) {
                mSelectedList = new ArrayList<>();
            }
        }
        badgeMap = new HashMap<>();
    }

    private void requestLabelList() {

        // The observer is registered before getLabelListResult is called at the end of this
        // method, so the response is never missed. Every non-null result rebuilds both lists from
        // scratch.
        viewModel.getLiveData(LabelListBean.class).observe(this, new Observer<LabelListBean>() {
            @Override
            public void onChanged(@Nullable LabelListBean resultBean) {
                if (resultBean != null) {
                    long start = System.currentTimeMillis();
                    mLeftMenuList.clear();
                    mRightLabelList.clear();
                    List<LabelListBean.CategoryTagListBean> labeList = resultBean.getCategoryTagList();
                    if (labeList != null && labeList.size() > 0) {
                        // First pass builds the left menu. Each menu item gets fresh beans holding
                        // only tag names; the right list reuses the server beans instead.
                        for (int index = 0; index < labeList.size(); index++) {
                            LabelListBean.CategoryTagListBean labListBean = labeList.get(index);
                            LabelMenuBean labelMenuBean = new LabelMenuBean();
                            ArrayList<LabelMenuBean.LabelBean> label = new ArrayList<>();
                            List<LabelMenuBean.LabelBean> tags = labListBean.getTags();
                            for (int jIndex = 0; jIndex < tags.size(); jIndex++) {
                                LabelMenuBean.LabelBean labelBean = new LabelMenuBean.LabelBean();
                                labelBean.setLabelName(tags.get(jIndex).getTagName());
                                label.add(labelBean);
                            }
                            labelMenuBean.setLabelList(label);

                            //标签选择 左侧菜单对应标签选中个数
                            if (!TextUtils.isEmpty(labListBean.getCategoryName()) && mSelectedList != null && mSelectedList.size() > 0) {
                                int counts = 0;
                                for (int ii = 0; ii < mSelectedList.size(); ii++) {
                                    if (labListBean.getCategoryName().equals(mSelectedList.get(ii).getTagCategory())) {
                                        // A mismatch writes the running count back, so the map
                                        // never loses a value already reached for this index.
                                        counts = badgeMap != null && badgeMap.size() > 0 && badgeMap.get(index) != null ? badgeMap.get(index) : 0;
                                        counts++;
                                        badgeMap.put(index, counts);//更新标签数量计数器badgeMap
                                    } else {
                                        badgeMap.put(index, counts);
                                    }
                                }

                            } else {
                                badgeMap.put(index, 0);
                            }
                            labelMenuBean.setBadgeCounts(badgeMap.get(index));
                            labelMenuBean.setMenuName(labeList.get(index).getCategoryName());
                            mLeftMenuList.add(labelMenuBean);
                            //标签选择 左侧菜单对应标签选中个数更新
                            badgeMap.put(index, mLeftMenuList.get(index).getBadgeCounts());
                        }

                        // labelIndex tracks each bean's position in mRightLabelList. It starts at
                        // -1 and is bumped once for the title and once per tag. For categories
                        // with 2 and 3 tags, the titles land at 0 and 3 and the tags at 1, 2, 4, 5
                        // and 6.
                        int labelIndex = -1;
                        for (int index = 0; index < labeList.size(); index++) {
                            //抽出标签分类title头部
                            LabelMenuBean.LabelBean labelTitleMmenuBean = new LabelMenuBean.LabelBean();
                            labelTitleMmenuBean.setTitle(true);
                            // The tag string carries the category index; scroll syncing, badge
                            // updates and selection all parse it back to find the left menu item.
                            labelTitleMmenuBean.setTag("" + index);
                            labelTitleMmenuBean.setLabelName(labeList.get(index).getCategoryName());
                            labelTitleMmenuBean.setLabelIndex("" + 0);
                            mRightLabelList.add(labelTitleMmenuBean);

                            List<LabelMenuBean.LabelBean> labList = labeList.get(index).getTags();
                            labelIndex ++;
                            for (int jIndex = 0; jIndex < labList.size(); jIndex++) {
                                //判断已选标签的与标签列表中的是否能对应，对应的话就设置 selected=true
                                LabelMenuBean.LabelBean labelBean = labList.get(jIndex);
                                labelBean.setTitle(false);
                                labelIndex ++;

                                // Marks the server bean selected when its tagId appears among the
                                // preselected tags, and copies the category index onto the picked
                                // entry so chip taps can find its badge.
                                if (!TextUtils.isEmpty(labList.get(jIndex).getTagId()) && mSelectedList != null && mSelectedList.size() > 0) {

                                    for (int sizeIndex = 0; sizeIndex < mSelectedList.size(); sizeIndex++) {

                                        if (labList.get(jIndex).getTagId().equals(mSelectedList.get(sizeIndex).getTagId())) {
                                            mSelectedList.get(sizeIndex).setTag(index + "");
                                            labelBean.setSelected(true);
                                            //设置选中时对应标签item位置，点击后定位到item位置
                                            if(mSelectedList.get(sizeIndex).getLabelItemPosition()==0){
                                                mSelectedList.get(sizeIndex).setLabelItemPosition(labelIndex);
                                            }

                                            // Stops at the first match; the else branch only
                                            // clears the flag while no match has been found yet.
                                            break;
                                        } else {
                                            labelBean.setSelected(false);
                                        }
                                    }
                                } else {
                                    labelBean.setSelected(false);
                                }


                                labelBean.setTag(index + "");
                                labelBean.setLabelName(labList.get(jIndex).getTagName());
                                // labelIndex here is the tag's index within its category, not its
                                // flat position.
                                labelBean.setLabelIndex(jIndex + "");

                                mRightLabelList.add(labelBean);
                            }
                        }
                    }
                    //标签左右联动初始化
                    initAdapter();

                } else {
                    // A null result shows the placeholder error view instead of building the
                    // adapters.
                    showErrorView();
                }
            }
        });

        viewModel.getLabelListResult();
    }


    @Override
    protected int getContentViewId() {
        return R.layout.activity_interst_label_select;
    }

    @Override
    protected void initView() {
        mToolbar.setBackgroundColor(Color.WHITE);

        tvMenuSelectedCounts = findViewById(R.id.tv_menu_selected_counts);
        wwvSelectLabelGroup = findViewById(R.id.wwv_select_label_group);
        svUserLabelSelectedGroup = findViewById(R.id.sv_user_label_selected_group);
        leftMenuRecycleView = findViewById(R.id.left_menu);
        rightLabelRecycleView = findViewById(R.id.right_menu);

        // Only the left list is given a layout manager here; the right grid's manager is set in
        // initAdapter, once the list it sizes spans from exists.
        leftMenuRecycleView.setLayoutManager(new LinearLayoutManager(this));

        setTitle("兴趣标签");

    }

    @Override
    protected int getPlaceholderViewId() {
        return R.id.interest_label_place_holder;
    }


    private void initAdapter() {

        leftAdapter = new LeftMenuAdapter(this,mLeftMenuList);
        leftMenuRecycleView.setAdapter(leftAdapter);
        leftAdapter.addItemSelectedListener(this);
        rightAdapter = new RightLabelListAdapter(this, mRightLabelList);

        // Three columns per row. Title beans take all three spans, so each category header fills a
        // full row and its tags start on a new row.
        final GridLayoutManager mLayoutManager = new GridLayoutManager(this, 3);
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                return mRightLabelList.get(position).isTitle() ? 3 : 1;
            }
        });

        //添加recycleView item分隔线
        rightLabelRecycleView.addItemDecoration(new GridDividerItemDecoration(this, mRightLabelList));
        rightAdapter.setOnItemClickListener(this);

        rightLabelRecycleView.setLayoutManager(mLayoutManager);
        rightLabelRecycleView.setAdapter(rightAdapter);

        if (mSelectedList != null) {
            wwvSelectLabelGroup.setOnWrapViewItemClickListener(this);
        }
        // Draws chips for the preselected tags after the adapters exist, in mSelectedList order,
        // to set up the index match with the chip group.
        addLabelTopGroup();

    }

    /**
     * 选中标签后，添加标签view
     */
    private void addLabelTopGroup() {
        // With no picks, no chips are added and the counter text is left as the layout defines it.
        if (mSelectedList != null && mSelectedList.size() > 0) {
            for (int idx = 0; idx < mSelectedList.size(); idx++) {
                TextView tvLabel = new TextView(InterestLabelSelectActivity.this);
                tvLabel.setText(mSelectedList.get(idx).getTagName());
                tvLabel.setTextColor(getResources().getColor(R.color.color_FFFFFF));
                tvLabel.setTextSize(15);

                tvLabel.setBackgroundResource(R.drawable.shape_round_7166f9);

                Drawable closeIcon = mContext.getResources().getDrawable(R.drawable.icon_tag_user_close_white);
                closeIcon.setBounds(0, 0, closeIcon.getMinimumWidth(), closeIcon.getMinimumHeight());
                tvLabel.setCompoundDrawables(null, null, closeIcon, null);
                tvLabel.setCompoundDrawablePadding(DisPlayUtil.dp2px(this, 4));
                wwvSelectLabelGroup.addView(tvLabel);
            }

            // The 20 in the counter is the limit enforced in onItemClick.
            tvMenuSelectedCounts.setText(mSelectedList.size() + "/20");
        }
    }

    @Override
    protected void initListener() {
        // 右侧列表停止滚动时，左侧菜单选中首个可见标签所属分类
        rightLabelRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Syncing only when scrolling stops avoids updating the left menu on every frame.
                // The first visible bean's tag gives its category index, which becomes the left
                // selection when it differs.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    GridLayoutManager layoutManager = (GridLayoutManager) rightLabelRecycleView.getLayoutManager();
                    int point = layoutManager.findFirstVisibleItemPosition();
                    int row = Integer.parseInt(mRightLabelList.get(point).getTag());
                    if (mRightLabelList.get(point).getTag() != null) {

                        if (leftAdapter.getSelectedNum() != row) {
                            leftAdapter.setSelectedNum(row);
                            leftMenuRecycleView.smoothScrollToPosition(row);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }

        });

    }

    /**
     * 左侧菜单item点击事件，右侧同时滚动到对应分类的标签列表title
     */
    @Override
    public void onLeftItemSelected(int position, LabelMenuBean menu) {
        // Finds the flat position of the chosen category's title by adding one title plus its tags
        // for each earlier category. With tag counts 4 and 2, position 2 gives (4+1)+(2+1)=8.
        int selectPosition = 0;
        for (int selectIndex = 0; selectIndex < position; selectIndex++) {
            selectPosition +=mLeftMenuList.get(selectIndex).getLabelList().size()+1;
        }
        GridLayoutManager mManager= (GridLayoutManager)rightLabelRecycleView.getLayoutManager();
        // An offset of 0 puts the category title at the top of the grid.
        mManager.scrollToPositionWithOffset(selectPosition,0);
        leftClickType = true;
        // Finds the menu by identity rather than trusting the position argument, then highlights
        // that index.
        for (int index = 0; index < mLeftMenuList.size(); index++) {
            if (mLeftMenuList.get(index) == menu) {
                leftAdapter.setSelectedNum(index);
                break;
            }
        }
    }



    /**
     * 右侧标签点击事件
     * @param itemView view
     * @param position 点击下标
     */
    @Override
    public void onItemClick(View itemView, int position) {
        if (position >= 0) {
            LabelMenuBean.LabelBean bean = mRightLabelList.get(position);
            // Title rows are ignored; only tag cells toggle.
            if (!bean.isTitle() && mSelectedList!=null&& mSelectedList.size()>=0) {
                //添加标签
                if (!bean.isSelected() && mSelectedList.size() < 20) {
                    isNotify=addLabelView(bean, position);
                } else if(!bean.isSelected() && mSelectedList.size() >= 20){
                    Toasts.text("标签最多选择20个哦~");
                    return;
                }
                // addLabelView leaves the bean unselected, so this check cannot run a removal in
                // the same click that just added it. The flag only flips below, after a successful
                // change.
                if ( bean.isSelected()){
                    isNotify=removeLabelView(bean, position);
                }


                if(isNotify){
                    tvMenuSelectedCounts.setText(mSelectedList.size() + "/20");
                    // Flipping here, after the add or remove succeeded, keeps the grid cell's
                    // state matching mSelectedList.
                    bean.setSelected(!bean.isSelected());
                    Log.d("mSelectedList", mSelectedList.toString());
                    rightAdapter.notifyItemChanged(position);
                }


            }
        }
    }

    /**
     * 添加一个选中标签
     */
    private Boolean addLabelView(LabelMenuBean.LabelBean bean, int position) {

        // The bean's tag holds its category index, set while the right list was built.
        int menuIndex = Integer.parseInt(bean.getTag());
        int counts = 0;
        Boolean isNotify =true;
        if (mLeftMenuList.size() > menuIndex) {

            // The chip is appended last, matching the append to mSelectedList below, so both keep
            // the same indices.
            final TextView tvLabel = new TextView(InterestLabelSelectActivity.this);
            tvLabel.setText(bean.getTagName());
            tvLabel.setTextColor(getResources().getColor(R.color.color_FFFFFF));
            tvLabel.setTextSize(15);

            tvLabel.setBackgroundResource(R.drawable.shape_round_7166f9);

            Drawable closeIcon = mContext.getResources().getDrawable(R.drawable.icon_tag_user_close_white);
            closeIcon.setBounds(0, 0, closeIcon.getMinimumWidth(), closeIcon.getMinimumHeight());
            tvLabel.setCompoundDrawables(null, null, closeIcon, null);
            tvLabel.setCompoundDrawablePadding(DisPlayUtil.dp2px(this, 4));
            wwvSelectLabelGroup.addView(tvLabel);

            LabelMenuBean labelMenuBean = mLeftMenuList.get(menuIndex);
            // Increments the category count and mirrors it into the menu item so the left badge
            // shows the new total.
            counts = badgeMap != null ?badgeMap.get(menuIndex):0;
            counts++;
            badgeMap.put(menuIndex, counts);
            labelMenuBean.setBadgeCounts(badgeMap.get(menuIndex));

                leftAdapter.notifyDataSetChanged();


            // Records the flat grid position so that tapping the chip later can clear this cell's
            // selected state.
            bean.setLabelItemPosition(position);//设置选中标签的下标，以便左侧分类标签数量计数器减之后，在对position对应的右侧标签进行取消选中

            mSelectedList.add(bean);
        }else{
            // An out-of-range category index adds nothing and returns false, so onItemClick leaves
            // the flag and counter untouched.
            isNotify =false;
        }
        return isNotify;
    }

    /**
     * 移除一个选中标签
     */
    private Boolean removeLabelView(LabelMenuBean.LabelBean bean, int position) {

        int counts = 0;
        int menuIndex = Integer.parseInt(bean.getTag());
        if (mLeftMenuList.size() > menuIndex && bean.getTagId()!=null) {
            // Removes the chip at the index of the first entry with the same tagId; this relies on
            // chips and mSelectedList sharing indices.
            for (int ii = 0; ii < mSelectedList.size(); ii++) {
                if (bean.getTagId().equals(mSelectedList.get(ii).getTagId())) {
                    if(wwvSelectLabelGroup.getChildAt(ii)!=null){
                        wwvSelectLabelGroup.removeViewAt(ii);
                        break;
                    }
                }
            }



            LabelMenuBean labelMenuBean = mLeftMenuList.get(menuIndex);
            // Decrements the category count and refreshes only that left menu row.
            counts = badgeMap != null ?badgeMap.get(menuIndex):0;
            counts--;
            badgeMap.put(menuIndex, counts);
            labelMenuBean.setBadgeCounts(badgeMap.get(menuIndex));
            leftAdapter.notifyItemChanged(menuIndex);


            // The iterator removes every entry with this tagId without disturbing the loop. This
            // runs after the chip lookup, which needed the entry still present to find its index.
            for (Iterator itList=mSelectedList.iterator(); itList.hasNext();){
                LabelMenuBean.LabelBean key= (LabelMenuBean.LabelBean) itList.next();
                if (bean.getTagId().equals(key.getTagId())) {
                    itList.remove();
                }
            }

        }else{
            // A null tagId or out-of-range category means nothing was removed, and the caller
            // skips flipping the flag.
            return  false;
        }
        return  true;
    }

    /**
     * 标签选择 选中标签
     * @param position 点击下标
     */
    @Override
    public void onWrapViewItemClick(View view, int position) {
        //移除一个选中标签
        if(mSelectedList.size()>position&&wwvSelectLabelGroup.getChildAt(position)!=null&&
                (mSelectedList.get(position) != null && !TextUtils.isEmpty(mSelectedList.get(position).getTag()))){
            // A chip's position indexes mSelectedList directly. Its tag gives the category whose
            // badge must go down.
            int menuIndex = Integer.parseInt(mSelectedList.get(position).getTag());
            int counts = 0;
            if (mLeftMenuList.size() > menuIndex ) {

                LabelMenuBean labelMenuBean = mLeftMenuList.get(menuIndex);
                counts = badgeMap.get(menuIndex);
                counts--;
                badgeMap.put(menuIndex, counts);
                labelMenuBean.setBadgeCounts(badgeMap.get(menuIndex));


                     leftAdapter.notifyItemChanged(menuIndex);

                     //取消一个标签的选中时，同时对右侧栏标签对应的position进行取消选中，修改isSelected为False，恢复右侧标签未选中状态
                    for (int ii = 0; ii < mSelectedList.size(); ii++) {
                        int selectTagPosition=mSelectedList.get(position).getLabelItemPosition();
                        if (position==ii&&selectTagPosition!=0&&mRightLabelList!=null&&mRightLabelList.size()>0&&mRightLabelList.size()>selectTagPosition) {
                            mRightLabelList.get(selectTagPosition).setSelected(false);
                            rightAdapter.notifyItemChanged(selectTagPosition);
                            break;
                        }
                    }

                // The chip and the list entry are removed at the same index, keeping the two
                // aligned for later taps.
                wwvSelectLabelGroup.removeViewAt(position);
                mSelectedList.remove(position);
                tvMenuSelectedCounts.setText(mSelectedList.size()+"/20");

            }

        }

    }

    @Override
    protected void initStatusBar() {

        // White status bar with dark icons; fitsSystemWindows keeps content below the bar.
        ImmersionBar.with(this) // 默认状态栏字体颜色为黑色
                .statusBarDarkFont(true)
                .statusBarColor("#ffffff")
                .fitsSystemWindows(true)
                .init();

    }

    @Override
    protected boolean isShowToolBar() {
        return true;
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }
    @Override
    protected int getMenuLayoutId() {
        return R.menu.menu_left_user_view;
    }

    @Override
    protected void initMenu(Menu menu) {
        View itemSaveLabel = menu.findItem(R.id.item_save_label).getActionView();
        itemSaveLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns the picks under the same key that launch uses for input, so the caller
                // can pass the result straight back into launch. An empty selection is refused
                // with a toast and the screen stays open.
                if (mSelectedList != null && mSelectedList.size() > 0) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("selectedLabelList", mSelectedList);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Toasts.fail("请选择至少一个标签~");
                }
                Log.d("onMenuItemClick", "选中的标签: " + mSelectedList.size() + "标签列表：" + GsonUtils.toJson(mSelectedList));
            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mLeftMenuList is static, so clearing it here also empties it for any other code that
        // reads it.
        wwvSelectLabelGroup.removeAllViews();
        mLeftMenuList.clear();
        mRightLabelList.clear();
        mSelectedList.clear();
        badgeMap.clear();
        badgeMap=null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports a page view on every resume, not just on the first display.
        JDMaUtils.sendPagePv(this, "interest_tag_select", "兴趣标签填写页", null);
    }
}
