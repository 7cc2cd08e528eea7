/*
 * Shows a two-level category tree for one catalog id. When the fragment is built with ended set,
 * it skips the tree and tells the host to load products instead. newInstance stores the id and
 * flag in the arguments, onCreate reads them, and onCreateView finds the container and loader.
 * loadData requests the flat category list, links each top-level entry to its direct children and
 * renders the result with AndroidTreeView. Outcomes and taps reach the host activity through
 * onCompleteLoading, which onAttach enforces.
 */
package ru.dranenor.tk_sad;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class CatTreeFragment extends AbstractFragment {

    private CatTreeFragment.onCompleteLoading completeLoading;

    private long mId;
    /**
     * When true the fragment never makes a request; loadData only signals onLoadProducts.
     */
    private boolean mEnded;

    private LinearLayout mTree;
    private AVLoadingIndicatorView mLoader;

    public static CatTreeFragment newInstance(long _id, boolean _ended) {
        CatTreeFragment fragment = new CatTreeFragment();
        Bundle args = new Bundle();
        args.putLong("id", _id);
        args.putBoolean("ended", _ended);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Absent keys default to 0 for the id and false for ended.
        this.mId = this.getArguments().getLong("id");
        this.mEnded = this.getArguments().getBoolean("ended", false);
    }

    /**
     * Linear scan that returns every entry whose parent equals item.id, in list order. It runs
     * once per top-level entry, so building the tree costs the number of roots times the list
     * length.
     */
    private ArrayList<CatTreeEntity> getChildren(ArrayList<CatTreeEntity> _list, CatTreeEntity item){
        ArrayList<CatTreeEntity> children = new ArrayList<>();
        for(CatTreeEntity cat : _list){
            if (item.id == cat.parent){
                children.add(cat);
            }
        }
        return children;
    }

    protected void loadData(){
        // Checked before any view is touched or any request is made.
        if(this.mEnded){
            completeLoading.onLoadProducts();
            return;
        }

        ApiHttp.getInstance().getApi().create(SystemApi.class)
                .getTreeByCatalog(this.mToken, mId, "ru.dranenor.tk_sad")
                .enqueue(new Callback<ResponseTree>() {
                    @Override
                    public void onResponse(Response<ResponseTree> response, Retrofit retrofit) {
                        if(!isAdded()) return;
                        mLoader.setVisibility(View.GONE);
                        mTree.setVisibility(View.VISIBLE);

                        ResponseTree model = response.body();
                        if (model != null && model.status) {

                            TreeNode root = TreeNode.root();

                            // Only two levels are built: entries with parent 0 become roots and
                            // their direct children are attached beneath them. For example, ids 5
                            // (parent 0), 7 (parent 5) and 9 (parent 7) give root 5 with child 7,
                            // and 9 is not added.
                            for(CatTreeEntity item : model.list){

                                if(item.parent == 0){
                                    TreeNode node = new TreeNode(item);

                                    ArrayList<CatTreeEntity> children = getChildren(model.list, item);
                                    for(CatTreeEntity value : children){
                                        TreeNode n = new TreeNode(value);
                                        node.addChild(n);
                                    }

                                    root.addChild(node);
                                }

                            }

                            AndroidTreeView tView = new AndroidTreeView(getActivity(), root);
                            tView.setDefaultAnimation(false);
                            tView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
                            // Each node is drawn by CatTreeItemHolder, which styles entries by
                            // their parent and level.
                            tView.setDefaultViewHolder(CatTreeItemHolder.class);
                            tView.setDefaultNodeClickListener(new TreeNode.TreeNodeClickListener() {
                                @Override
                                public void onClick(TreeNode node, Object value) {
                                    CatTreeEntity item = (CatTreeEntity) value;
                                    // Taps on level-0 entries are ignored; entries at any other
                                    // level go to the host.
                                    if(item.level != 0) {
                                        completeLoading.onClickCat(item);
                                    }
                                }
                            });

                            // Clearing first keeps a repeated load from stacking a second tree
                            // under the first.
                            mTree.removeAllViews();
                            mTree.addView(tView.getView());
                            // Expanding while animation is off opens every root at once; animation
                            // is switched back on afterwards for later taps.
                            tView.expandAll();
                            tView.setDefaultAnimation(true);
                            // Reported only after the tree view is in place.
                            completeLoading.onLoadTree();
                        } else if(model != null) {
                            // A body with status false forwards the server code and message; a
                            // null body gets only the view swap above.
                            completeLoading.onResFalse(model.code, model.message);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // Same detach guard as onResponse; the tree container stays hidden on
                        // failure.
                        if(!isAdded()) return;
                        mLoader.setVisibility(View.GONE);
                        completeLoading.onError();
                    }
                });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails at attach time instead of on the first callback.
            completeLoading = (CatTreeFragment.onCompleteLoading) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement onCompleteLoading");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_tree, container, false);

        mTree = (LinearLayout)rootView.findViewById(R.id.tree);
        mLoader = (AVLoadingIndicatorView)rootView.findViewById(R.id.loader);

        return rootView;
    }

    public interface onCompleteLoading {
        void onError();
        void onResFalse(int code, String msg);
        void onClickCat(CatTreeEntity tree);
        void onLoadTree();
        void onLoadProducts();
    }

}
