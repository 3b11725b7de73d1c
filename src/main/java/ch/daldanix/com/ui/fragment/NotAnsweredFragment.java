/*
 * Shows the signed-in user's unanswered questions for one category in a pull-to-refresh list that
 * pages with load more; the category is a remark string kept under the key "category" in the
 * "User" preferences. Paged loads build a URL in initData and fetch it through
 * loadingCategoryData. Picking a category goes through showDialog, selectCategory and
 * getCategoryQuestion, which save the remark and replace the list. The category list is fetched
 * only after a CategoryInformationEvent, and a CategoryTextViewEvent makes the category label
 * unclickable. The shared fields isRefresh, nextPage and canLoad decide which URL form is built
 * and whether load more fetches or shows the end footer.
 */
package ch.daldanix.com.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import ch.daldanix.com.R;
import ch.daldanix.com.call.HttpCallBack;
import ch.daldanix.com.entry.CategoryListEntry;
import ch.daldanix.com.entry.QuestionEntry;
import ch.daldanix.com.entry.QuestionListEntry;
import ch.daldanix.com.event.CategoryInformationEvent;
import ch.daldanix.com.event.CategoryTextViewEvent;
import ch.daldanix.com.recycleradapter.BHBaseAdapter;
import ch.daldanix.com.ui.adapter.CategoryAdapter;
import ch.daldanix.com.ui.adapter.NotAnsweredQuestionAdapter;
import ch.daldanix.com.ui.answer.AnswerActivity;
import ch.daldanix.com.ui.login.RegisterActivity;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.byh.library.http.HttpUtils;
import com.byh.library.tool.ToastTool;
import com.byh.library.util.PreferencesUtil;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 未回答的题目界面的Fragment
 */

public class NotAnsweredFragment extends Fragment {

    private View view;
    private NotAnsweredQuestionAdapter mNotAnsweredQuestionAdapter;
    private XRecyclerView mXRecyclerView;
    private Context mContext;
    private SVProgressHUD mSVP;

    /**
     * True for a pull-to-refresh load: initData then drops the page parameter, and the response
     * replaces the list instead of being appended. Load more sets it back to false.
     */
    private boolean isRefresh = false;
    /**
     * Recomputed from each paged response: true when that page returned at least one question.
     * When false, load more shows the no-more footer instead of sending a request; selectCategory
     * also sets it to true.
     */
    private boolean canLoad = false;
    /**
     * Page number sent with non-refresh loads. It starts at 1 and is reset to 1 by refresh and by
     * a new category, and each load more raises it before the request, so the first load more
     * after a reset asks for page 2.
     */
    private int nextPage = 1;
    private boolean isLogin;
    private TextView tv_category_title;
    private TextView tv_category;
    private SharedPreferences sp;
    /**
     * Categories from the last successful category response. It is empty after initView, so a
     * label click only shows the failure toast until a CategoryInformationEvent has loaded it.
     */
    private List<CategoryListEntry.CategoryEntry> categoryList;
    /**
     * Kept so a row click inside the picker can close the dialog it belongs to.
     */
    private AlertDialog alertDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_not_answered, container, false);
        mXRecyclerView = view.findViewById(R.id.not_answered_recyclerview);
        mContext = getActivity();
        mSVP = new SVProgressHUD(mContext);
        // Registered here and unregistered in onDestroyView, so a rebuilt view registers again.
        // EventBus refuses to register the same subscriber twice while it is still registered.
        EventBus.getDefault().register(this);
        // Shown with a black mask over the screen; the request callbacks in loadingCategoryData
        // and getCategoryQuestion dismiss it.
        mSVP.showWithProgress("努力加载中......", SVProgressHUD.SVProgressHUDMaskType.Black);
        // Login state is read here and again by the item click and load-more handlers, since the
        // user may sign in from their prompt and come back to this page.
        isLogin = PreferencesUtil.getInstance(mContext).isLogin();
        tv_category_title = view.findViewById(R.id.tv_category_title);
        tv_category = view.findViewById(R.id.tv_category);
        sp = mContext.getSharedPreferences("User", Context.MODE_PRIVATE);
        // An empty remark means no category has been chosen yet, so nothing loads here and the
        // list stays empty until a category is picked. Otherwise this first load has isRefresh
        // false and nextPage 1, so its URL ends in "&page=1".
        String categoryRemark = sp.getString("category", "");
        if (!TextUtils.isEmpty(categoryRemark)){
            initData(categoryRemark);

        }
        initView();
        return view;
    }

    /**
     * xRecyclerview的设置
     */
    private void initView() {
        // Reset on each view build, so categories must be fetched again through a
        // CategoryInformationEvent.
        categoryList = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mXRecyclerView.setLayoutManager(layoutManager);
        mXRecyclerView.setRefreshProgressStyle(0);
        mXRecyclerView.setLoadingMoreProgressStyle(7);
        mNotAnsweredQuestionAdapter = new NotAnsweredQuestionAdapter(getActivity(), mXRecyclerView);
        mXRecyclerView.setFootViewText("加载中...", "更多题目更新中");
        mXRecyclerView.setAdapter(mNotAnsweredQuestionAdapter);

        /**
         * xRecyclerview上每一项的点击监听
         */
        mNotAnsweredQuestionAdapter.setOnItemClickListener(new BHBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BHBaseAdapter adapter, View view, int position) {
                isLogin = PreferencesUtil.getInstance(mContext).isLogin();
                if (isLogin){
                    // Adapter positions run one ahead of data indexes here, so position 1 opens
                    // data item 0. AnswerActivity gets that question's id and the int extra
                    // from=1.
                    startActivity(new Intent(mContext, AnswerActivity.class).putExtra("from", 1).putExtra("id", mNotAnsweredQuestionAdapter.getData().get(position-1).getId()));
                }else {
                    ToastTool.toastByTag(mContext, "请先登录");
                    // Without a login the question is not opened; RegisterActivity starts with
                    // from passed as the string "0".
                    startActivity(new Intent(mContext, RegisterActivity.class).putExtra("from", "0"));
                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                }
            }
        });

        mXRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            /**
             * 刷新数据
             */
            @Override
            public void onRefresh() {
                // After a one-second delay, reloads the saved category in its first-page form with
                // isRefresh set, so the response replaces the list. refreshComplete runs once the
                // request has been started, not when it returns.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        isRefresh = true;
                        nextPage = 1;
                        String categoryRemark = sp.getString("category", "");
                        initData(categoryRemark);
                        mXRecyclerView.refreshComplete();
                    }
                }, 1000);
            }

            /**
             * 加载更多题目
             */
            @Override
            public void onLoadMore() {
                isLogin = PreferencesUtil.getInstance(mContext).isLogin();
                if (isLogin){
                    // canLoad reflects only the last response: if page 3 came back empty, this
                    // branch is skipped and the footer switches to no more.
                    if (canLoad) {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                isRefresh = false;
                                // Raised before the URL is built, so after the first page-1 load
                                // this requests page 2.
                                nextPage++;
                                String categoryRemark = sp.getString("category", "");
                                initData(categoryRemark);
                                mXRecyclerView.loadMoreComplete();
                            }
                        }, 1000);
                    } else {
                        //显示加载到底的提示
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                mXRecyclerView.setNoMore(true);
                                mNotAnsweredQuestionAdapter.notifyDataSetChanged();
                            }
                        }, 1000);
                    }
                }else{
                    ToastTool.toastByTag(mContext, "请先登录");
                    // Ends the load-more state at once, since no request is made in this branch.
                    mXRecyclerView.loadMoreComplete();
                    startActivity(new Intent(mContext, RegisterActivity.class).putExtra("from", "0"));
                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                }

            }
        });

        tv_category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (categoryList == null || categoryList.size() == 0){
                    ToastTool.toastByTag(mContext, "题库分类信息加载失败");
                }else {
                    showDialog(categoryList);
                }

            }
        });

    }

    /**
     * Builds the unanswered-questions URL for the category remark. Example: remark "A" with
     * isRefresh false and nextPage 2 gives ".../category/noanswer?lang=ch&remark=A&page=2". With
     * isRefresh true, the "&page=" part is left off.
     */
    private void initData(String remark) {
        String url;
        if (isRefresh) {
            url = "http://api.questionbank.example/" + "category/noanswer?lang=ch" + "&remark=" + remark;
        } else {
            url = "http://api.questionbank.example/" + "category/noanswer?lang=ch" + "&remark=" + remark + "&page=" + nextPage;
        }
        // The title shows the remark as soon as the request starts, whatever the response turns
        // out to be.
        tv_category_title.setText(remark);
        loadingCategoryData(url);
    }

    private void loadingCategoryData(String url) {
        mSVP.show();
        // Codes 200 and 209 are both taken as data. Any other code only hides the HUD and leaves
        // the list and canLoad as they were.
        HttpUtils.with(mContext).post().url(url).execute(new HttpCallBack<QuestionListEntry>() {
            @Override
            public void onSuccess(QuestionListEntry result) {
                mSVP.dismiss();
                if (result.getCode() == 200 || result.getCode() == 209) {
                    if (isRefresh) {
                        // Only a refresh clears the list; paged loads append to what is already
                        // shown.
                        mNotAnsweredQuestionAdapter.clearData();
                    }
                    List<QuestionEntry> tempList = result.getData();
                    canLoad = tempList.size() > 0 ? true : false;
                    mNotAnsweredQuestionAdapter.addData(tempList);
                    mNotAnsweredQuestionAdapter.notifyDataSetChanged();
                    // The empty view depends on the whole list, not on this page alone, so an
                    // empty later page keeps the earlier rows.
                    if (mNotAnsweredQuestionAdapter.getData().size() == 0) {
                        mNotAnsweredQuestionAdapter.setEmptyView();
                    }
                }
            }

            @Override
            public void onError(Exception e, String result) {
                mSVP.dismiss();
                // The error view replaces the list. nextPage is not moved back, so a later load
                // more asks for the page after the failed one.
                mNotAnsweredQuestionAdapter.setErrorView();
            }
        });
    }

    /**
     * Runs only on CategoryInformationEvent. With no saved category it opens the picker at once.
     * On error a failure toast is shown, and categoryList keeps its previous contents.
     */
    private void getCategory() {
        String url_category = "http://api.questionbank.example/" + "category/ch";
        HttpUtils.with(mContext).post().url(url_category).execute(new HttpCallBack<CategoryListEntry>() {
            @Override
            public void onSuccess(CategoryListEntry result) {
                // A code other than 200 leaves categoryList unchanged and shows nothing.
                if (result.getCode() == 200) {
                    categoryList = result.getData();
                    String categoryRemark = sp.getString("category", "");
                    // The picker opens by itself only when no category is saved; with one saved,
                    // the new list is only kept for the label click.
                    if (TextUtils.isEmpty(categoryRemark)){
                        if (categoryList == null || categoryList.size() == 0){
                            ToastTool.toastByTag(mContext, "题库分类信息加载失败");
                        }else {
                            showDialog(categoryList);
                        }
                    }
                }

            }

            @Override
            public void onError(Exception e, String result) {
                ToastTool.toastByTag(mContext, "题库分类信息加载失败");
            }
        });

    }

    /**
     * 选择题库分类
     */
    private void selectCategory(int index) {
        SharedPreferences.Editor editor = sp.edit();
        // index is the row clicked in showDialog, whose adapter is built from this same list, so
        // it indexes categoryList directly.
        tv_category_title.setText(categoryList.get(index).getRemark());
        // The new category starts again at its first page, so load more asks for its page 2 next.
        nextPage = 1;
        // Lets load more fetch again after a switch, even if the previous category had reached its
        // end.
        canLoad = true;
        getCategoryQuestion(categoryList.get(index).getRemark());
        editor.putString("category", categoryList.get(index).getRemark());
        // commit writes synchronously, so later refresh and load-more handlers read the new
        // remark.
        editor.commit();
    }

    /**
     * 获取某一分类的题目
     */
    private void getCategoryQuestion(String remark) {
        // Requests the first-page form (no page parameter) for the remark and always replaces the
        // list. On error the HUD is hidden and the error view replaces the list.
        mSVP.show();
        String url = "http://api.questionbank.example/" + "category/noanswer?lang=ch" + "&remark=" + remark;
        HttpUtils.with(mContext).post().url(url).execute(new HttpCallBack<QuestionListEntry>() {
            @Override
            public void onSuccess(QuestionListEntry result) {
                mSVP.dismiss();
                if (result.getCode() == 200 || result.getCode() == 209) {
                    // Always clears before adding, unlike loadingCategoryData, and leaves canLoad
                    // as selectCategory set it.
                    mNotAnsweredQuestionAdapter.clearData();
                    mNotAnsweredQuestionAdapter.addData(result.getData());
                    mNotAnsweredQuestionAdapter.notifyDataSetChanged();
                    if (mNotAnsweredQuestionAdapter.getData().size() == 0) {
                        mNotAnsweredQuestionAdapter.setEmptyView();
                    }
                }

            }

            @Override
            public void onError(Exception e, String result) {
                mSVP.dismiss();
                mNotAnsweredQuestionAdapter.setErrorView();
            }
        });
    }

    /**
     * 弹出某一分类对话框
     */
    private void showDialog(List<CategoryListEntry.CategoryEntry> categoryList) {
        View view = View.inflate(mContext, R.layout.popwindow_to_category, null);
        ListView lv_category = view.findViewById(R.id.lv_category);
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        dialog.setView(view);
        // Not cancelable, so the back key does not close it and a row has to be picked.
        dialog.setCancelable(false);
        CategoryAdapter categoryAdapter = new CategoryAdapter(mContext, categoryList);
        lv_category.setAdapter(categoryAdapter);
        lv_category.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                selectCategory(i);
                // alertDialog is assigned below before the dialog is shown, so it is set by the
                // time any row can be clicked.
                alertDialog.dismiss();
            }
        });
        alertDialog = dialog.create();
        alertDialog.show();
    }

    /**
     * Runs on the main thread. It makes the category label clickable again and fetches the
     * categories; a null event does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getCategory(CategoryInformationEvent categoryInformationEvent){
        if (categoryInformationEvent != null){
            tv_category.setClickable(true);
            getCategory();
        }
    }

    /**
     * The label stays unclickable until the next CategoryInformationEvent re-enables it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void disableCategory(CategoryTextViewEvent categoryTextViewEvent){
        if (categoryTextViewEvent != null){
            tv_category.setClickable(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onCreateView, so events stop once the view is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

}
