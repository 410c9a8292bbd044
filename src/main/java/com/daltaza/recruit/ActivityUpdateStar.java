/*
 * Lets the user pick a star level from five radio buttons and, if it is above the stored level,
 * opens ActivityPay with a payment URL for that level. onCreate opens the "config" preferences,
 * binds the views, then pre-checks the button matching the stored techLevel. The update button
 * turns the checked button into a star from 1 to 5 and either shows a toast or starts payment and
 * finishes.
 */
package com.daltaza.recruit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class ActivityUpdateStar extends Activity implements OnClickListener {

    private RadioGroup radio_group;
    private RadioButton one;
    private RadioButton two;
    private RadioButton three;
    private RadioButton four;
    private RadioButton five;

    private String url;
    private Map<String, String> map;
    private SharedPreferences sp;
    private Button bt_updateStar;
    private ImageView bt_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_update_star);
        // The "config" preferences hold techLevel and the sign used in onClick, so they must be
        // opened before initClick runs.
        sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        initView();
        initClick();
    }

    private void initView() {
        radio_group = (RadioGroup) findViewById(R.id.star_radio);
        one = (RadioButton) findViewById(R.id.one);
        two = (RadioButton) findViewById(R.id.two);
        three = (RadioButton) findViewById(R.id.three);
        four = (RadioButton) findViewById(R.id.four);
        five = (RadioButton) findViewById(R.id.five);
        bt_back = (ImageView) findViewById(R.id.bt_cancel);
        bt_updateStar = (Button) findViewById(R.id.bt_updateStar);
    }

    private void initClick() {
        bt_back.setOnClickListener(this);
        bt_updateStar.setOnClickListener(this);
        // Levels 0 to 4 pre-check buttons one to five; an absent key reads as 0 and checks the
        // first, and other values leave the layout's own state.
        switch (sp.getInt("techLevel", 0)) {
            case 0:
                one.setChecked(true);
                break;
            case 1:
                two.setChecked(true);
                break;
            case 2:
                three.setChecked(true);
                break;
            case 3:
                four.setChecked(true);
                break;
            case 4:
                five.setChecked(true);
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_cancel:
                finish();
                break;
            case R.id.bt_updateStar:
                int star;
                // Identity against the five fields picks the star; anything else, including no
                // selection, falls back to 1.
                RadioButton radioBtn = (RadioButton) findViewById(radio_group.getCheckedRadioButtonId());
                if (radioBtn == one)
                    star = 1;
                else if (radioBtn == two)
                    star = 2;
                else if (radioBtn == three)
                    star = 3;
                else if (radioBtn == four)
                    star = 4;
                else if (radioBtn == five)
                    star = 5;
                else
                    star = 1;
                // Only a strictly higher level passes: with techLevel 2, choosing the second
                // button (star 2) only shows the toast, while choosing the fifth (star 5) goes on
                // to payment.
                if (star <= sp.getInt("techLevel", 0))
                    Toast.makeText(getApplicationContext(), "抱歉，您只能升级到更高的星星等级！", Toast.LENGTH_LONG).show();
                else {
                    // The URL carries the stored sign, or an empty string if none is saved, plus
                    // the star; ActivityPay gets it under "payUrl".
                    url = "http://203.0.113.10/recruitService/pay/createPayInfoAndRedirectPay?sign="
                            + sp.getString("sign", "") + "&star=" + String.valueOf(star);
                    Intent intent = new Intent(this, ActivityPay.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("payUrl", url);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    // Finishing here means leaving ActivityPay does not return to this picker.
                    finish();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Each MobclickAgent analytics call runs before the superclass lifecycle method.
     */
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    protected void onResume() {
        MobclickAgent.onResume(this);
        super.onResume();
    }
}
