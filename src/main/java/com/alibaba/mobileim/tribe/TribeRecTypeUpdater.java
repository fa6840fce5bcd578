/*
 * Writes a tribe's rec flag and rec category to three places in turn: the in-memory tribe from the
 * presenter's tribe manager, the global tribe cache, and the tribe row in the database. The
 * constructor only stores its arguments, and apply does all the work.
 */
package com.alibaba.mobileim.tribe;

import android.content.ContentValues;

import com.alibaba.mobileim.channel.ChannelConfig;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.gingko.model.settings.TribeSettings;
import com.alibaba.mobileim.gingko.model.tribe.Tribe;
import com.alibaba.mobileim.gingko.model.tribe.TribeMember;
import com.alibaba.mobileim.lib.model.database.DataBaseUtils;
import com.alibaba.mobileim.lib.model.database2.TribeContracts.TribeDbColumns;
import com.alibaba.mobileim.lib.presenter.config.TribePresenter;
import com.alibaba.mobileim.utility.GlobalCache;

public class TribeRecTypeUpdater extends TribeTask {
    private TribePresenter presenter;
    private long tribeId;
    private int recFlag;
    private int recCategory;
    public TribeRecTypeUpdater(TribePresenter presenter, long tribeId, int recFlag,int recCategory, CallbackListener listener) {
        super(listener);
        this.presenter=presenter;
        this.tribeId=tribeId;
        this.recFlag=recFlag;
        this.recCategory=recCategory;
    }

    @Override
    public void apply() {
        // A missing tribe, or one that is not a TribeMember, skips only the in-memory update; the
        // cache and database steps still run.
        Tribe tribe = presenter.getTribeManager().getTribe(tribeId);
        if (tribe != null&&tribe instanceof TribeMember) {
            TribeMember t=(TribeMember) tribe;
            t.setRecCategory(recCategory);
            t.setRecFlag(recFlag);
        }
        // With no tribe cache, no settings object is created, and the database write below still
        // goes ahead.
        if(GlobalCache.getInstance().getTribeCache()!=null){
            TribeSettings tribeSettings=new TribeSettings(tribeId,recFlag,recCategory);
            GlobalCache.getInstance().getTribeCache().put(tribeId, tribeSettings);
        }
        ContentValues values = new ContentValues();
        // flag in the low byte, category shifted above it
        int recType=recFlag|(recCategory<<8);
        // For recFlag 1 and recCategory 2, recType is 1 | 512 = 513; the two values stay separable
        // only while recFlag lies in 0..255.
        values.put("recType",recType);
        // Updates the rows whose tribeid column equals tribeId, passed as a selection argument
        // under the presenter's session ID.
        DataBaseUtils.updateValue(ChannelConfig.getContext(), TribeDbColumns.contentUri,presenter.getSessionId(),"tribeid=?", new String[]{String.valueOf(tribeId)}, values);
    }
}
