/*
 * Lists selectable languages and highlights the one at the position passed to the constructor. A
 * tap on any other row reports that row's trimmed language code to the registered listener. Each
 * row shows the language name and, in parentheses, an English description looked up from the code.
 * A static helper posts a language code to the server and routes the parsed response code and
 * message to the app's shared handler.
 */
package com.SoldeLor.nl100.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.bean.Language;
import com.SoldeLor.nl100.net.HttpCallBack;
import com.SoldeLor.nl100.net.HttpClient;
import com.SoldeLor.nl100.net.SdkConstants1;
import com.SoldeLor.nl100.net.response.DataResponse;
import com.SoldeLor.nl100.utils.UnusualCodes;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LanguageAdapter extends CommonAdapter<Language> {
    /**
     * Position of the highlighted row; it is set only by the constructor, so reporting a tap does
     * not move the highlight.
     */
    private int index;

    /**
     * May be null, in which case taps are ignored.
     */
    public OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public LanguageAdapter(Context context, List<Language> list, int psition) {
        super(context, R.layout.item_setting_langue, list);
        this.index = psition;
    }

    @Override
    public void convert(ViewHolder holder, final Language item, int position) {
        TextView tv_language = holder.getView(R.id.tv_language);
        TextView tv_description = holder.getView(R.id.tv_description);
        LinearLayout ll_language = holder.getView(R.id.ll_language);
        ImageView iv_icon = holder.getView(R.id.iv_icon);

        tv_language.setText(item.langueName);
        // An unknown code gives an empty description, so the row shows "()"; e.g. "FR" shows
        // "(French)".
        tv_description.setText("(" + getLanguageDescibe(item) + ")");

        // Both branches set the background, the text colour and the icon, so a recycled row does
        // not keep the styling of the row it showed before.
        if (position != index) {
            ll_language.setBackgroundColor(ContextCompat.getColor(ctx, R.color.dy_white));
            tv_language.setTextColor(ContextCompat.getColor(ctx, R.color.gray_333));
            iv_icon.setVisibility(View.GONE);
        } else {
            ll_language.setBackgroundColor(ContextCompat.getColor(ctx, R.color.main_color));
            tv_language.setTextColor(ContextCompat.getColor(ctx, R.color.dy_white));
            iv_icon.setVisibility(View.VISIBLE);
        }

        // The highlighted row gets no listener, and a recycled row loses the one it had, so
        // tapping the current language reports nothing.
        if (position != index) {
            ll_language.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener != null) {
                        // Reports the code trimmed of surrounding spaces, while getLanguageDescibe
                        // switches on the untrimmed value.
                        onItemClickListener.OnItemClick(item.langueType.trim());
                    }
                }
            });
        } else {
            ll_language.setOnClickListener(null);
        }
    }

    private String getLanguageDescibe(Language item) {
        String langueType = item.langueType;
        String desc = "";
        // Exact, case-sensitive match on the code; e.g. "fr" matches no case and the method
        // returns "".
        switch (langueType) {
            case "AR":
                desc = "Arabic";
                break;
            case "CN":
                desc = "Chinese Simplified";
                break;
            case "CZ":
                desc = "Czech";
                break;
            case "DE":
                desc = "German";
                break;
            case "DU":
                desc = "Dutch";
                break;
            case "EL":
                desc = "Greek";
                break;
            case "EN":
                desc = "English";
                break;
            case "FI":
                desc = "Finnish";
                break;
            case "FR":
                desc = "French";
                break;
            case "HU":
                desc = "Hungarian";
                break;
            case "IN":
                desc = "Indonesian";
                break;
            case "IT":
                desc = "Italian";
                break;
            case "JP":
                desc = "Japanese";
                break;
            case "KR":
                desc = "Korean";
                break;
            case "PL":
                desc = "Polish";
                break;
            case "PT":
                desc = "Portuguese";
                break;
            case "RO":
                desc = "Romanian";
                break;
            case "RU":
                desc = "Russian";
                break;
            case "SE":
                desc = "Swedish";
                break;
            case "SP":
                desc = "Spanish";
                break;
            case "SU":
                desc = "Bosnian";
                break;
            case "TH":
                desc = "Thai";
                break;
            case "TR":
                desc = "Turkish";
                break;
            case "TW":
                desc = "Chinese Traditional";
                break;
            case "VI":
                desc = "Vietnamese";
                break;
            case "WH":
                desc = "Uyghur";
                break;
            default:
                break;
        }
        return desc;
    }

    public interface OnItemClickListener {
        void OnItemClick(String langType);
    }

    /**
     * Static, so it needs no adapter instance; the context is used only to report the response.
     */
    public static void getData(String lang, Context context) {
        Map<String, String> map = new HashMap<>();
        // The code is sent as the only entry of the request map, under the key "lang".
        map.put("lang", lang);
        HttpClient client = new HttpClient.Builder()
                .setUrl(SdkConstants1.URL_LANG)
                .create();
        client.requestPost(map);
        client.setHttpListener(new HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                // Parses the response body as DataResponse and passes its code and message to
                // UnusualCodes.WarnCode together with the context.
                DataResponse textBean = new Gson().fromJson(result, DataResponse.class);
                //统一处理返回码
                UnusualCodes.WarnCode(context, textBean.getCode(), textBean.getMessage());
            }

            @Override
            public void onFailure(String e) {

            }
        });
    }

}
