/*
 * Docks a dialog at the bottom of the screen showing 31 one-character province abbreviations in a
 * nine-column grid, and broadcasts the tapped one over EventBus. The constructor inflates the
 * layout and binds mPopRecView. onCreate then sets the window gravity and full display width
 * before filling the grid. Tapping an item dismisses the dialog and posts a StringValueHolder
 * carrying the chosen abbreviation.
 */
package com.dramedor.auto.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dramedor.auto.R;
import com.dramedor.auto.adapter.ProvinceIconAdapter;
import com.dramedor.auto.event.StringValueHolder;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ShowProvinceDialog extends Dialog{

    @Bind(R.id.pop_province_rec)
    public RecyclerView mPopRecView;
    private Context context;
    /**
     * Order matters: grid position i maps straight back to provinceNames[i] in the click handler.
     */
    private static final String [] provinceNames ={"京","津","沪","渝","蒙","桂","宁","藏","新","浙","苏","冀","赣","皖","闽","粤","贵","云","鄂","湘","川","琼","鲁","晋","豫","陕","甘","青","辽","吉","黑"};

    private List<String > provinces;

    public ShowProvinceDialog(Context context) {
        // The single-argument form uses the share_dialog style and then stores the context that
        // setupProvinceList later uses for the adapter and layout manager.
        this(context, R.style.share_dialog);

        this.context = context;
    }

    public ShowProvinceDialog(Context context, int themeResId) {
        super(context, themeResId);

        View view = getLayoutInflater().inflate(R.layout.popdialog_province, null);
        ButterKnife.bind(this, view);

        // Android requires requestWindowFeature before setContentView and throws if it comes
        // after.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.AnimBottom);

        Display d = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = d.getWidth();
        getWindow().setAttributes(p);


        setupProvinceList();
    }

    private void setupProvinceList(){

        provinces = new ArrayList<>();

        for (int i =0; i<provinceNames.length;i++){
            provinces.add(provinceNames[i]);
        }

        final ProvinceIconAdapter adapter = new ProvinceIconAdapter(mPopRecView, context, provinces);
        // Nine columns lay the 31 entries out as three full rows plus a fourth row of four.
        mPopRecView.setLayoutManager(new GridLayoutManager(context, 9));
        mPopRecView.setAdapter(adapter);

        adapter.setOnItemClickListener(new ProvinceIconAdapter.ProvinceItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The dialog is dismissed first and the value posted afterwards, so subscribers
                // receive it while the dialog is already closing.
                dismiss();
                StringValueHolder stringValueHolder = new StringValueHolder();
                stringValueHolder.setValue(provinceNames[position]);
                EventBus.getDefault().post(stringValueHolder);

            }
        });

    }
}
