/*
 * Lists prescriptions in a RecyclerView under three tabs: to review, refused and all. Each tab is
 * marked by showing one of three indicator views. The rows are built locally: initData and
 * setAdapterData each create ten MyPrescriptionBean objects with fixed fields that differ only in
 * the status text. Clicking a tab switches which indicator is visible and replaces the adapter's
 * data. A load-more view and listener are registered, but onLoadMoreRequested does nothing.
 */
package com.galvovex.doctor.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.analysys.allgro.plugin.ASMProbeHelp;
import com.galvovex.doctor.R;
import com.galvovex.doctor.adapter.MyPrescriptionAdapter;
import com.galvovex.doctor.bean.MyPrescriptionBean;
import com.galvovex.doctor.view.CommonLoadMoreView;
import com.maxcion.pageloadadapter.IOnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class MyPrescriptionActivity extends BaseActivity implements View.OnClickListener, IOnLoadMoreListener {


    private RelativeLayout mEmptyLayout;
    private RecyclerView mPrescriptionRecyclerView;
    private LinearLayout mBackLayout;
    private RelativeLayout mTobeReviewLayout;
    private RelativeLayout mRefusedLayout;
    private RelativeLayout mAllLayout;
    /**
     * These are the tab indicators, and click handling keeps exactly one of them VISIBLE.
     * INVISIBLE, unlike GONE, keeps each indicator's layout space, so the tabs do not shift.
     */
    private View mView1;
    private View mView2;
    private View mView3;
    //设置适配器
    private MyPrescriptionAdapter mPrescriptionAdapter;

    @Override
    protected void initView() {
        mEmptyLayout = (RelativeLayout) findViewById(R.id.rl_empty_layout);
        mPrescriptionRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_prescription);
        mBackLayout = (LinearLayout) findViewById(R.id.ll_back);
        mTobeReviewLayout = (RelativeLayout) findViewById(R.id.rl_tobe_review);
        mRefusedLayout = (RelativeLayout) findViewById(R.id.rl_refused);
        mAllLayout = findViewById(R.id.rl_all);

        mView1 = findViewById(R.id.view1);
        mView2 = findViewById(R.id.view2);
        mView3 = findViewById(R.id.view3);

        mBackLayout.setOnClickListener(this);
        mTobeReviewLayout.setOnClickListener(this);
        mRefusedLayout.setOnClickListener(this);
        mAllLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // All ten rows carry the to-review status, which matches the first tab selected below.
        List<MyPrescriptionBean> datas = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            MyPrescriptionBean myPrescriptionBean = new MyPrescriptionBean();
            myPrescriptionBean.mPatientDes = "张三 | 24岁 | 男";
            myPrescriptionBean.mPrescriptionNo = "10002345436645";
            myPrescriptionBean.mPrescriptionStatus = "待审核";
            myPrescriptionBean.mDiagnose = "慢性胃炎；胃溃疡";
            myPrescriptionBean.mDepartment = "呼吸内科";
            myPrescriptionBean.mDrugsDetail = "重组人促红素注射液、左卡尼丁注射液、肝素钠注射液";
            myPrescriptionBean.mSuggestion = "药品冲突";
            myPrescriptionBean.mPrescriptionTime = "2014-12-12 12:34:34";
            // add(i, ...) appends, because the list size equals i on each pass.
            datas.add(i, myPrescriptionBean);
        }

        // The adapter starts with null and receives its rows through setNewData, after the
        // load-more view and listener are attached.
        mPrescriptionAdapter = new MyPrescriptionAdapter(null);
        // The first tab's indicator is shown by default, matching the status of the initial rows.
        mView1.setVisibility(View.VISIBLE);
        mView2.setVisibility(View.INVISIBLE);
        mView3.setVisibility(View.INVISIBLE);
        mEmptyLayout.setVisibility(View.GONE);
        mPrescriptionRecyclerView.setVisibility(View.VISIBLE);
        mPrescriptionRecyclerView.setAdapter(mPrescriptionAdapter);
        mPrescriptionRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mPrescriptionAdapter.setLoadMoreView(new CommonLoadMoreView());
        mPrescriptionAdapter.setOnLoadMoreListener(this);
        mPrescriptionAdapter.setNewData(datas);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.rl_tobe_review:
                mView1.setVisibility(View.VISIBLE);
                mView2.setVisibility(View.INVISIBLE);
                mView3.setVisibility(View.INVISIBLE);
                setAdapterData("待审核");
                break;
            case R.id.rl_refused:
                mView1.setVisibility(View.INVISIBLE);
                mView2.setVisibility(View.VISIBLE);
                mView3.setVisibility(View.INVISIBLE);
                setAdapterData("未通过");
                break;
            case R.id.rl_all:
                mView1.setVisibility(View.INVISIBLE);
                mView2.setVisibility(View.INVISIBLE);
                mView3.setVisibility(View.VISIBLE);
                setAdapterData("全部");
                break;
        }
        // Click tracking. Any Throwable is caught so it cannot propagate out of onClick.
        try{ ASMProbeHelp.getInstance().trackViewOnClick(v,false);}catch (Throwable e){}
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_fz_my_prescription;
    }

    /**
     * Rebuilds ten rows with the given status label. The adapter's current list is cleared before
     * setNewData. Example: tapping rl_refused fills the list with ten rows labeled "未通过".
     */
    private void setAdapterData(String myPrescriptionStatus){
        List<MyPrescriptionBean> datas = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            MyPrescriptionBean myPrescriptionBean = new MyPrescriptionBean();
            myPrescriptionBean.mPatientDes = "张三 | 24岁 | 男";
            myPrescriptionBean.mPrescriptionNo = "10002345436645";
            myPrescriptionBean.mPrescriptionStatus = myPrescriptionStatus;
            myPrescriptionBean.mDiagnose = "慢性胃炎；胃溃疡";
            myPrescriptionBean.mDepartment = "呼吸内科";
            myPrescriptionBean.mDrugsDetail = "重组人促红素注射液、左卡尼丁注射液、肝素钠注射液";
            myPrescriptionBean.mSuggestion = "药品冲突";
            myPrescriptionBean.mPrescriptionTime = "2014-12-12 12:34:34";
            datas.add(i, myPrescriptionBean);
        }
        mPrescriptionAdapter.getDataList().clear();
        mPrescriptionAdapter.setNewData(datas);
    }

    /**
     * The adapter calls this when more rows are wanted. The body is empty, so no further rows are
     * ever appended.
     */
    @Override
    public void onLoadMoreRequested() {

    }
}
