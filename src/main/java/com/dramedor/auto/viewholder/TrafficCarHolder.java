/*
 * Binds one car's traffic-violation summary into a list row: the plate in upper case, where the
 * car is registered, and three totals computed from its violation list. The row handles no taps,
 * so setUpViews and onClick do nothing.
 */
package com.dramedor.auto.viewholder;

import android.view.View;
import android.widget.TextView;

import com.dramedor.auto.R;
import com.dramedor.auto.model.TrafficAttachInfo;
import com.dramedor.auto.model.TrafficCarListInfo;

import java.util.List;

/**
 * 违章 车辆信息
 */
public class TrafficCarHolder extends BaseViewHolder {


    public TextView plateNumberView;
    public TextView cityView;

    public TextView unhandledCountView;//未处理
    public TextView scoreCountView;//扣分
    public TextView fineCountView;//罚款


    public TrafficCarHolder(View convertView, List items) {
        super(convertView, items);
    }

    @Override
    public void findViews(View convertView) {
        plateNumberView = (TextView) convertView.findViewById(R.id.tv_choose_car_item);
        cityView = (TextView) convertView.findViewById(R.id.tv_choose_car_query_city);
        unhandledCountView = (TextView) convertView.findViewById(R.id.tv_not_deal_count);
        scoreCountView = (TextView) convertView.findViewById(R.id.tv_score_count);
        fineCountView = (TextView) convertView.findViewById(R.id.tv_fine_count);
    }

    @Override
    protected void setUpViews() {

    }

    @Override
    public void bindItem(int position, Object item) {
        TrafficCarListInfo carInfo = (TrafficCarListInfo) item;
        // The plate is shown in upper case, for example "abc123" becomes "ABC123".
        plateNumberView.setText(carInfo.getPlateNumber().toUpperCase());
        // The city is added after a slash only when a province is present, for example "P/C". A
        // null province leaves the view's text as it was.
        if (carInfo.getCarorgProvince() != null) {
            if (carInfo.getCarorgCity() != null)
                cityView.setText(carInfo.getCarorgProvince() + "/" + carInfo.getCarorgCity());
            else
                cityView.setText(carInfo.getCarorgProvince());
        }
        //违章
        List<TrafficAttachInfo> infoList = carInfo.getTrafficViolationList();
        // A null list leaves the three totals unchanged, and an empty list shows zeros.
        if (infoList != null) {
            if (infoList.size() == 0) {
                unhandledCountView.setText("0");
                scoreCountView.setText("0");
                fineCountView.setText("0");
            } else {
                int count = 0;//未处理
                int fineCount = 0;//罚款
                int score = 0;//扣分
                for (int i = 0; i < infoList.size(); i++) {
                    TrafficAttachInfo trafficAttachInfo = infoList.get(i);
                    // count goes up once per entry, so the unhandled figure equals the list size.
                    count++;
                    // Price and score are parsed as numbers; a blank value counts as 0 and any
                    // decimal part is dropped. Example: prices "200","50" with scores "3","0"
                    // show fine 250 and score 3.
                    fineCount += parseWhole(trafficAttachInfo.getPrice());
                    score += parseWhole(trafficAttachInfo.getScore());
                }
                unhandledCountView.setText(count + "");
                scoreCountView.setText(score + "");
                fineCountView.setText(fineCount + "");
            }
        }
    }


    /**
     * Turns a numeric string into a whole int. Null or blank gives 0 and surrounding spaces are
     * trimmed. The cast drops the fraction toward zero, so " 12.9 " gives 12 and "-3.5" gives -3.
     * Text that is not a number throws NumberFormatException.
     */
    private static int parseWhole(String value) {
        if (value == null || value.trim().length() == 0) {
            return 0;
        }
        return (int) Double.parseDouble(value.trim());
    }

    @Override
    public void onClick(View v) {

    }


}
