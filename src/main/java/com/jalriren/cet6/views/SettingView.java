/*
 * Connects a settings screen's widgets, found inside the view passed in, to the current user's
 * locally stored record, and lets the user edit those fields. The constructor finds and wires the
 * views, loads the user through updataView, builds the phone verification dialog and prepares the
 * location client. Each click opens an input dialog, a single-choice dialog, the
 * district/street/school picker or another activity. The do* handlers copy an accepted value into
 * both the TextView and mUser and set isModify. postUserData later uploads mUser only while
 * isModify is set, then writes it to the DAO and clears the flag.
 */
package com.jalriren.cet6.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalriren.cet6.MusicApplication;
import com.jalriren.cet6.PayActivity;
import com.jalriren.cet6.R;
import com.jalriren.cet6.ccp_rest_sdk_java_v27.CCPRestSDK;
import com.jalriren.cet6.dao.UserEntity;
import com.jalriren.cet6.dao.UserEntityDao;
import com.jalriren.cet6.fragments.MusicFragment;
import com.jalriren.cet6.gson.ForediteGson;
import com.jalriren.cet6.gson.GradeGson;
import com.jalriren.cet6.gson.RequestResult;
import com.jalriren.cet6.gson.SchoolGson;
import com.jalriren.cet6.onlinemall.OnlineMallActivity;
import com.jalriren.cet6.utils.CenterDialogUtils;
import com.jalriren.cet6.utils.CountDownTimerUtils;
import com.jalriren.cet6.utils.Log;
import com.jalriren.cet6.utils.MusicOkHttpUtil;
import com.jalriren.cet6.utils.RequestStringCallback;
import com.jalriren.cet6.utils.UserUtil;
import com.jalriren.cet6.utils.Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import okhttp3.Call;

public class SettingView implements View.OnClickListener, CenterDialogUtils.OnCenterItemClickListener {
    /**
     * Assigned in the constructor, so it always refers to the most recently constructed
     * SettingView; nothing here clears it.
     */
    public static SettingView instance;
    /**
     * These codes are passed into the dialog and request helpers, and their callbacks compare
     * against them to pick the handler; the values only need to be distinct.
     */
    private final static int TYPE_AGE = 0;
    private final static int TYPE_GRADE = 1;
    private final static int TYPE_SCHOOL = 2;
    private final static int TYPE_SEX = 3;
    private final static int TYPE_PHONE = 4;
    private final static int TYPE_QQ = 5;
    private final static int TYPE_WX = 6;
    private final static int TYPE_SHUIMIAN = 7;

    private Fragment fragment;// MusicFragment，或设置界面（SettingActivity）的 fragment
    private ViewGroup mView;
    private TextView name_tv;
    private TextView age;
    private TextView class_tv;
    private TextView class_tip;
    private TextView sex_tv;
    private TextView phone_tv;
    private TextView qq_tv;
    private TextView weixin_tv;
    private TextView school_tv;
    private TextView school_tip;
    private ImageView book_img;
    private TextView vip;
    private TextView vip_tip;
    private TextView xiumian_tv;

    /**
     * Final because it is assigned once in the constructor; the location listener writes the
     * result text into it.
     */
    private final TextView add_tv;


    private ArrayList<GradeGson> grade;
    private ArrayList<SchoolGson> school;
    /**
     * Set by every handler that changes mUser; postUserData does nothing while it is false and
     * resets it only after a response arrives.
     */
    private boolean isModify = false;
    private String uid;
    /**
     * Reloaded from userDao on each updataView call; edits stay in this in-memory object until
     * postUserData writes it back with userDao.update.
     */
    private UserEntity mUser;
    private UserEntityDao userDao;

    /**
     * 发送短信
     */
    private final CenterDialogUtils centerDialogUtils;
    /**
     * Both are captured when the send-code button is pressed; the confirm button checks the typed
     * code against randomCode and then applies this captured phone.
     */
    private String phone;
    private String randomCode;

    /**
     * The message content is never read: any message posted here is treated as a finished payment.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            mUser.setIsvip("1");
            Toast.makeText(fragment.getActivity(), "订单支付完成", Toast.LENGTH_SHORT).show();
            // updataView reassigns mUser from userDao.load, so what is shown afterwards comes from
            // the object that load returns.
            updataView(2);
            return true;
        }
    });

    /**
     * 初始化地址，学校信息的选择器
     */
    private OptionsPickerView pvOptions;
    //区
    private ArrayList<ProvinceBean> options1Items = new ArrayList<>();
    //街道
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    //学校
    private ArrayList<ArrayList<ArrayList<ProvinceBean>>> options3Items = new ArrayList<>();


    /**
     * The passed view must contain every id looked up below, because each lookup result gets a
     * listener without a null check.
     */
    public SettingView(Fragment fragment, ViewGroup view) {
        instance = this;
        this.fragment = fragment;

        mView = view;

        name_tv = (TextView) view.findViewById(R.id.name_tv);
        age = (TextView) view.findViewById(R.id.age);
        class_tv = (TextView) view.findViewById(R.id.class_tv);
        class_tip = (TextView) view.findViewById(R.id.class_tip);
        sex_tv = (TextView) view.findViewById(R.id.sex_tv);
        phone_tv = (TextView) view.findViewById(R.id.phone_tv);
        qq_tv = (TextView) view.findViewById(R.id.qq_tv);
        weixin_tv = (TextView) view.findViewById(R.id.weixin_tv);
        school_tv = (TextView) view.findViewById(R.id.school_tv);
        school_tip = (TextView) view.findViewById(R.id.school_tip);
        book_img = (ImageView) view.findViewById(R.id.book_img);
        vip = (TextView) view.findViewById(R.id.vip);
        vip_tip = (TextView) view.findViewById(R.id.vip_tv);
        xiumian_tv = (TextView) view.findViewById(R.id.xiumian_tv);

        add_tv = (TextView) view.findViewById(R.id.add_tv);
        //绑定事件
        age.setOnClickListener(this);
        sex_tv.setOnClickListener(this);
        class_tv.setOnClickListener(this);
        class_tip.setOnClickListener(this);
        school_tv.setOnClickListener(this);
        school_tip.setOnClickListener(this);
        phone_tv.setOnClickListener(this);
        qq_tv.setOnClickListener(this);
        weixin_tv.setOnClickListener(this);
        book_img.setOnClickListener(this);
        vip.setOnClickListener(this);
        xiumian_tv.setOnClickListener(this);
        add_tv.setOnClickListener(this);


        // An empty uid skips loading, so every field stays blank and mUser stays null until
        // updataView runs later.
        uid = UserUtil.getCurrentUserId(fragment.getActivity());
        userDao = MusicApplication.instance.getDaoSession().getUserEntityDao();
        if (!TextUtils.isEmpty(uid)) {
            updataView(1);
        }

        // The second id array lists the edit fields in order, so getText(0) in OnCenterItemClick
        // reads phone_ev and getText(1) reads verification_code_ev.
        centerDialogUtils = new CenterDialogUtils(fragment.getContext(),
                R.layout.phone_verification_code, new int[]{R.id.verification_code_tv, R.id.dialog_cancel, R.id.dialog_sure, R.id.verification_code_tv},
                new int[]{R.id.phone_ev, R.id.verification_code_ev}, 4);

        centerDialogUtils.setOnCenterItemClickListener(this);

        // This only configures the client; a fix is requested only when add_tv is clicked.
        initLocation();
    }

    /**
     * 初始化地址，学校选择器
     */
    private void initOptionPicker() {
        //选项选择器
        pvOptions = new OptionsPickerBuilder(fragment.getContext(), new OnOptionsSelectListener() {
            // The three indices address the parallel lists as district, then street, then school,
            // so options3Items.get(i).get(j) must exist for every street j of district i.
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx = options3Items.get(options1).get(options2).get(options3).getName();
                // Returning here for an empty name, the school already shown or the placeholder
                // entry means isModify flips only on a real change.
                if (TextUtils.isEmpty(tx) || tx.equals(school_tv.getText()) || tx.equals("暂无学校")) {
                    return;
                }
                school_tv.setText(tx);
                // The id is kept both as the view tag and in mUser, and postUserData sends
                // mUser.getSchool() as the "school" parameter.
                school_tv.setTag(options3Items.get(options1).get(options2).get(options3).getId());
                mUser.setSchool(options3Items.get(options1).get(options2).get(options3).getId());
                mUser.setSchool_name(tx);
                isModify = true;
            }
        })
                .setTitleText("城市选择")
                .setContentTextSize(16)//设置滚轮文字大小
                .setSubCalSize(16)//确定和取消文字大小
                .setTitleSize(18)//标题文字大小
                .setDividerColor(Color.GREEN)//设置分割线的颜色
                .setSelectOptions(0, 1) //设置默认选中项
                .setTitleColor(Color.LTGRAY)//标题文字颜色
                .setCancelColor(Color.BLUE)//取消按钮文字颜色
                .setSubmitColor(Color.BLUE)//确定按钮文字颜色
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setTitleBgColor(Color.LTGRAY)//标题背景颜色
                .setBgColor(Color.WHITE)//滚轮背景颜色
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .build();
        // The picker takes the three field lists, which initCityData has just filled.
        pvOptions.setPicker(options1Items, options2Items, options3Items);//三级选择器
    }

    /**
     * Builds the three-level data: 9 fixed districts, where only the first has 6 named streets.
     * The first of those streets gets the fetched schools and the other five share one placeholder
     * list. The lists are only appended to, never cleared. Because onClick skips the request once
     * pvOptions exists, the click path runs this once after the first successful fetch.
     */
    private void initCityData(ArrayList<ProvinceBean> schools) {
        /**
         * 区
         */
        options1Items.add(new ProvinceBean("0", "光明区"));
        options1Items.add(new ProvinceBean("1", "宝安区"));
        options1Items.add(new ProvinceBean("2", "龙岗区"));
        options1Items.add(new ProvinceBean("3", "福田区"));
        options1Items.add(new ProvinceBean("4", "罗湖区"));
        options1Items.add(new ProvinceBean("5", "南山区"));
        options1Items.add(new ProvinceBean("6", "盐田区"));
        options1Items.add(new ProvinceBean("7", "龙华区"));
        options1Items.add(new ProvinceBean("8", "坪山区"));

        // The same test list instance is added for five streets, so they share one single-entry
        // placeholder list.
        ArrayList<ArrayList<ProvinceBean>> options3Items_01 = new ArrayList<ArrayList<ProvinceBean>>();
        ArrayList<ProvinceBean> test = new ArrayList<>();
        test.add(new ProvinceBean("1", "暂无学校"));

        /**
         * 第一个区的街道
         */
        ArrayList<String> options2Items_01 = new ArrayList<>();
        options2Items_01.add("公明街道");
        options2Items_01.add("光明街道");
        options2Items_01.add("新湖街道");
        options2Items_01.add("凤凰街道");
        options2Items_01.add("玉塘街道");
        options2Items_01.add("马田街道");

        // Index 0 lines up with the first street in options2Items_01, so only that street lists
        // real schools.
        options3Items_01.add(schools);
        options3Items_01.add(test);
        options3Items_01.add(test);
        options3Items_01.add(test);
        options3Items_01.add(test);
        options3Items_01.add(test);

        //街道和学校
        options2Items.add(options2Items_01);
        options3Items.add(options3Items_01);

        // Runs options1Items.size() - 1 = 8 times, once for each district after the first. This
        // keeps options2Items and options3Items at 9 entries, matching options1Items.
        for (int i = 0; i < options1Items.size() - 1; i++) {//其余的区
            ArrayList<String> options2Items_02 = new ArrayList<>();
            ArrayList<ArrayList<ProvinceBean>> Province_AreaList = new ArrayList<>();

            // Both this loop and the inner one run exactly once, giving each remaining district
            // one placeholder street holding one placeholder school.
            for (int j = 0; j < 1; j++) {//该区的街道

                options2Items_02.add("暂无街道");
                ArrayList<ProvinceBean> school_list = new ArrayList<>();

                for (int k = 0; k < 1; k++) {//街道对应的学校列表
                    school_list.add(new ProvinceBean("1", "暂无学校"));
                }
                Province_AreaList.add(school_list);
            }
            options2Items.add(options2Items_02);
            options3Items.add(Province_AreaList);
        }
        // The picker is built only after all three lists are complete, then shown at once.
        initOptionPicker();
        pvOptions.show();
    }

    /**
     * Re-reads uid and reloads mUser every time, so the screen shows the stored record and drops
     * any unsaved edits in the old object. Null fields display as empty text.
     */
    public void updataView(int type) {
        uid = UserUtil.getCurrentUserId(fragment.getActivity());
        mUser = userDao.load(uid);
        if (mUser != null) {
            name_tv.setText(mUser.getNickname() == null ? "" : mUser.getNickname());
            age.setText(mUser.getAge() == null ? "" : mUser.getAge() + "");
            class_tv.setText(mUser.getGrade_name() == null ? "" : mUser.getGrade_name());
            // A sex value of 1 shows 男 and any other non-null value shows 女, matching doSexSelect,
            // which stores 1 or 2.
            sex_tv.setText(mUser.getSex() == null ? "" : 1 == mUser.getSex() ? "男" : "女");
            qq_tv.setText(mUser.getQq() == null ? "" : mUser.getQq());
            weixin_tv.setText(mUser.getWeixin() == null ? "" : mUser.getWeixin());//微信帐号
            school_tv.setText(mUser.getSchool_name() == null ? "" : mUser.getSchool_name());
            phone_tv.setText(mUser.getMobile() == null ? "" : mUser.getMobile());
            // The book toggle's state comes from a separately stored setting, not from mUser.
            book_img.setSelected(UserUtil.getBookSetting(fragment.getActivity()));
            // A null or "0" flag counts as non-VIP. The button stays clickable with the price
            // shown; otherwise it is disabled and the tip is cleared.
            if (mUser.getIsvip() == null || "0".equals(mUser.getIsvip())) {
                vip.setEnabled(true);
                // A null price would concatenate to "null元". TextUtils.isEmpty treats null as
                // empty, so the check just below clears the tip in that case.
                vip_tip.setText(mUser.getVip_price() + "元");
                vip.setText("购买VIP会员");
                vip.setTextColor(fragment.getResources().getColor(R.color.text_gray9));
                if (TextUtils.isEmpty(mUser.getVip_price()))
                    vip_tip.setText("");


            } else {
                vip.setEnabled(false);
                vip_tip.setText("");
                vip.setText("尊敬的VIP会员");
                vip.setTextColor(fragment.getResources().getColor(R.color.title_bar_bg_color));

            }
            // Reads the same stored label that shuimian writes.
            xiumian_tv.setText(Utils.getXiuMian(fragment.getActivity()));


        }
    }

    //点击
    @Override
    public void onClick(View v) {
        // Views are matched by identity against the fields bound in the constructor.
        if (v == age) {
            showInputDialog("年龄", TYPE_AGE);
        } else if (v == sex_tv) {
            showChoiceDialog("选择姓别", new String[]{"男", "女"}, TYPE_SEX);
        } else if (v == class_tv || v == class_tip) {
            //这里是点击购买
            Intent intent = new Intent(fragment.getContext(), OnlineMallActivity.class);
            // Started through the fragment, so the result goes to the fragment's onActivityResult;
            // the VIP branch below uses the activity's method with the same request code.
            fragment.startActivityForResult(intent, 0x384);
        } else if (v == school_tv || v == school_tip) {
            // The school list is fetched lazily. Once a fetch has built the picker, later clicks
            // reopen it without another request.
            if (school == null || pvOptions == null) {
                requestGradeAndSchool(TYPE_SCHOOL);
            } else {
                pvOptions.show();
            }
        } else if (phone_tv == v) {
            // The phone number is changed only through the SMS verification dialog, not the plain
            // input dialog.
            centerDialogUtils.show();
        } else if (qq_tv == v) {
            showInputDialog("QQ号码", TYPE_QQ);
        } else if (weixin_tv == v) {
            showInputDialog("微信帐号", TYPE_WX);
        } else if (book_img == v) {
            // The toggle is saved straight away, outside the isModify/postUserData path.
            if (book_img.isSelected()) {
                book_img.setSelected(false);
            } else {
                book_img.setSelected(true);
            }
            UserUtil.saveBookSetting(fragment.getActivity(), book_img.isSelected());
        } else if (vip == v) {
            // Disabled right away so repeated taps don't launch several payments; updataView
            // enables it again for a non-VIP user.
            vip.setEnabled(false);//点击一次以后失效防止连续跳转
            Intent in = new Intent(fragment.getActivity(), PayActivity.class);
            in.putExtra("payTitle", "一个月会员");
            // The price is passed as the tip's display text, suffix included; a price of 30 is
            // sent as "30元".
            in.putExtra("payPrice", vip_tip.getText().toString());
            fragment.getActivity().startActivityForResult(in, 0x384);
        } else if (xiumian_tv == v) {
            showChoiceDialog("选择睡眠时间", new String[]{"无", "10分钟", "20分钟", "30分钟", "1小时"}, TYPE_SHUIMIAN);
        } else if (add_tv == v) {
            // The option is applied again before each start. Because it asks for a single fix,
            // each click produces one callback to locationListener.
            locationClient.setLocationOption(locationOption);
            // 启动定位
            locationClient.startLocation();
        }
    }

    //请求年级和学校列表
    private void requestGradeAndSchool(final int type) {
        // Posts the common parameters and, on ret "0", overwrites both grade and school whatever
        // the type. For TYPE_SCHOOL it turns each entry's i_id and i_name into a ProvinceBean and
        // builds the picker. An empty or missing school list returns before that, so pvOptions
        // stays null and the next click requests again.
        String url = "http://www.only-for-english.com/api_user/foredit";
        PostFormBuilder builder = OkHttpUtils.post()
                .url(url);
        MusicOkHttpUtil.addCommonParams(builder);
        builder.build()
                .execute(new RequestStringCallback(type) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String json, int id) {
                        Gson gson = new Gson();
                        Log.i("class", json);
                        // The full generic TypeToken lets Gson build data as a ForediteGson, which
                        // the cast below relies on.
                        RequestResult rr = gson.fromJson(json, new TypeToken<RequestResult<ForediteGson>>() {
                        }.getType());
                        if ("0".equals(rr.ret)) {
                            ForediteGson fg = (ForediteGson) rr.data;
                            grade = fg.grade;
                            school = fg.school;
                            String[] str;
                            if (type == TYPE_GRADE) {
                                if (grade == null || grade.size() == 0)
                                    return;
                                str = new String[grade.size()];
                                for (int i = 0; i < grade.size(); i++) {
                                    str[i] = grade.get(i).name;
                                }
                            } else if (type == TYPE_SCHOOL) {
                                //初始化街道和学校的选择数据
                                ArrayList<ProvinceBean> options3Items_01 = new ArrayList<ProvinceBean>();
                                if (school == null || school.size() == 0)
                                    return;
                                str = new String[school.size()];
                                for (int i = 0; i < school.size(); i++) {
                                    options3Items_01.add(new ProvinceBean(school.get(i).i_id, school.get(i).i_name));
                                    str[i] = school.get(i).i_name;
                                }
                                initCityData(options3Items_01);
                            }
                        }
                    }
                });

    }

    /**
     * Item 0 is always preselected, whatever the current value. Tapping an item applies it at once
     * by its index and closes the dialog.
     */
    private void showChoiceDialog(String title, String[] items, final int type) {

        new AlertDialog.Builder(fragment.getActivity())
                .setTitle(title)
                .setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (type == TYPE_SEX) {
                            doSexSelect(which);
                        } else if (type == TYPE_SCHOOL) {
                            doSchoolSelect(which);
                        } else if (type == TYPE_GRADE) {
                            doGradeSelect(which);
                        } else if (type == TYPE_SHUIMIAN) {
                            shuimian(which);
                        }
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    /**
     * Only non-empty, all-digit text that differs from the display is applied. DigitsKeyListener
     * allows a decimal point, but isDigitsOnly rejects "12.5". Integer.valueOf throws
     * NumberFormatException for digit strings past int range, such as "9999999999".
     */
    private void doAgeSelect(String str) {
        if (!TextUtils.isEmpty(str) && TextUtils.isDigitsOnly(str) && !str.equals(age.getText())) {
            age.setText(str);
            mUser.setAge(Integer.valueOf(str));
            isModify = true;
        }
    }

    /**
     * Index 0 stores 1 (男) and any other index stores 2 (女). isModify is set even when the same
     * sex is picked again.
     */
    private void doSexSelect(int which) {
        if (which == 0) {
            sex_tv.setText("男");
            mUser.setSex(1);
        } else {
            sex_tv.setText("女");
            mUser.setSex(2);
        }
        isModify = true;
    }

    /**
     * which indexes the fetched school list directly, so it must be below school.size(). It writes
     * the same fields as the picker path.
     */
    private void doSchoolSelect(int which) {
        if (TextUtils.isEmpty(school.get(which).i_name) || !school.get(which).i_name.equals(school_tv.getText())) {
            school_tv.setText(school.get(which).i_name);
            school_tv.setTag(school.get(which).i_id);
            mUser.setSchool(school.get(which).i_id);
            mUser.setSchool_name(school.get(which).i_name);
            isModify = true;
        }
    }

    /**
     * The grade's string id is parsed to an int for mUser, and postUserData later sends it as
     * "term".
     */
    private void doGradeSelect(int which) {
        if (TextUtils.isEmpty(grade.get(which).name) || !grade.get(which).name.equals(class_tv.getText())) {
            class_tv.setText(grade.get(which).name);
            class_tv.setTag(grade.get(which).id);
            mUser.setGrade_id(Integer.valueOf(grade.get(which).id));
            mUser.setGrade_name(grade.get(which).name);
            isModify = true;
        }
    }

    /**
     * A public variant for callers that already have the id and name. Integer.valueOf(id) throws
     * on a null or non-numeric id.
     */
    public void doGradeSelect(String id, String name) {
        if (TextUtils.isEmpty(name) || !name.equals(class_tv.getText())) {
            class_tv.setText(name);
            class_tv.setTag(id);
            mUser.setGrade_id(Integer.valueOf(id));
            mUser.setGrade_name(name);
            isModify = true;
        }

    }

    /**
     * Maps the index back to the dialog's labels and stores the label text itself; an index
     * outside 0–4 keeps "无". The timer is then restarted so the new duration applies.
     */
    private void shuimian(int which) {
        String time = "无";
        if (which == 0) {
            time = "无";
        } else if (which == 1) {
            time = "10分钟";
        } else if (which == 2) {
            time = "20分钟";
        } else if (which == 3) {
            time = "30分钟";
        } else if (which == 4) {
            time = "1小时";
        }
        xiumian_tv.setText(time);
        Utils.setXiuMian(fragment.getActivity(), time);
        //重新开始睡眠计时
        Utils.startMusicTime(fragment.getActivity());
    }

    /**
     * Only called after the verification code matches, with the phone number captured when the
     * code was sent.
     */
    private void doPhoneInput(String phone) {
        if (!TextUtils.isEmpty(phone) && !phone.equals(phone_tv.getText())) {
            phone_tv.setText(phone);
            mUser.setMobile(phone);
            isModify = true;
        }
    }

    private void showPhoneDialog() {

    }

    /**
     * Empty or unchanged input is ignored, so a cancelled edit or a repeat value never sets
     * isModify.
     */
    private void doQQInput(String qq) {
        if (!TextUtils.isEmpty(qq) && !qq.equals(qq_tv.getText())) {
            qq_tv.setText(qq);
            mUser.setQq(qq);
            isModify = true;
        }
    }

    private void doWXInput(String wx) {
        if (!TextUtils.isEmpty(wx) && !wx.equals(weixin_tv.getText())) {
            weixin_tv.setText(wx);
            mUser.setWeixin(wx);
            isModify = true;
        }
    }

    /**
     * The positive button passes the raw text to the handler for the type, and each handler does
     * its own empty/unchanged check. The WeChat field keeps the default free-text keyboard.
     */
    private void showInputDialog(String title, final int type) {
        View cententView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.dialog_input, null);
        final EditText et = (EditText) cententView.findViewById(R.id.content_et);
        if (type == TYPE_AGE || type == TYPE_QQ || type == TYPE_PHONE) {
            // Unsigned digits with a decimal point allowed; age still rejects the point later
            // through isDigitsOnly.
            et.setKeyListener(new DigitsKeyListener(false, true));
        }
        final AlertDialog dialog = new AlertDialog.Builder(fragment.getActivity())
                .setTitle(title)
                .setView(cententView)
                .setNeutralButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String str = et.getText().toString();
                        if (type == TYPE_AGE) {
                            doAgeSelect(str);
                        } else if (type == TYPE_PHONE) {
                            doPhoneInput(str);
                        } else if (type == TYPE_QQ) {
                            doQQInput(str);
                        } else if (type == TYPE_WX) {
                            doWXInput(str);
                        }
                    }
                }).create();
        dialog.show();
    }

    /**
     * Sends every field, not just the changed ones, and null Integer fields are sent as the text
     * "null" through the + "" conversion. Any response, whatever its ret, updates the local record
     * and clears isModify. After an error the flag stays set, so a later call sends again.
     */
    public void postUserData() {
        if (mUser == null || !isModify) return;
        String url = "http://www.only-for-english.com/api_user/update";
        PostFormBuilder gb = OkHttpUtils.post()
                .url(url);
        MusicOkHttpUtil.addCommonParams(gb);
        gb.addParams("nickname", mUser.getNickname())
                .addParams("sex", mUser.getSex() + "")
                .addParams("age", mUser.getAge() + "")
                .addParams("school", mUser.getSchool())
                .addParams("term", mUser.getGrade_id() + "")
                .addParams("qq", mUser.getQq())
                .addParams("weixin", mUser.getWeixin())
                .addParams("mobile", mUser.getMobile());
        gb.build()
                .execute(new RequestStringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String json, int id) {
                        // The local database gets the edits only after the server responds; until
                        // then it holds the previous values.
                        userDao.update(mUser);
                        if (fragment instanceof MusicFragment)
                            ((MusicFragment) fragment).resetOnlinNodeData();
                        isModify = false;
                    }
                });

    }

    /**
     * Handles the three buttons of the verification dialog: send code, cancel and confirm.
     */
    @Override
    public void OnCenterItemClick(CenterDialogUtils dialog, View view) {
        switch (view.getId()) {
            case R.id.verification_code_tv:

                phone = centerDialogUtils.getText(0);
                // A new code is generated on every press, replacing the last one, so only the most
                // recently sent code is accepted.
                randomCode = Utils.getRandom();
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(fragment.getContext(), "手机号不能够为空", Toast.LENGTH_SHORT).show();
                    break;
                }
                // A 60 000 ms countdown with 1 000 ms ticks runs on the pressed view; it starts
                // before the send and whatever the send's outcome.
                final CountDownTimerUtils mCountDownTimerUtils = new CountDownTimerUtils(fragment.getContext(), (TextView) view, 60000L, 1000L);
                mCountDownTimerUtils.start();
                // The SMS request runs on a background thread because Android forbids network
                // calls on the main thread; its outcome is only printed, and the UI is not told.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        CCPRestSDK restAPI = new CCPRestSDK();
                        restAPI.init("app.cloopen.com", "8883");
                        restAPI.setAccount("YOUR_ACCOUNT_SID",
                                "YOUR_AUTH_TOKEN");
                        restAPI.setAppId("YOUR_APP_ID");
                        HashMap<String, Object> result = restAPI
                                .sendTemplateSMS(phone, "182285",
                                        new String[]{randomCode, "5"});
                        System.out.println("SDKTestGetSubAccounts result="
                                + result);

                        // A statusCode of "000000" takes the success branch, which prints each
                        // entry of the returned data map.
                        if ("000000".equals(result.get("statusCode"))) {
                            //正常返回输出data包体信息（map）
                            HashMap<String, Object> data = (HashMap<String, Object>) result
                                    .get("data");
                            Set<String> keySet = data.keySet();
                            for (String key : keySet) {
                                Object object = data.get(key);
                                System.out.println(key + " = " + object);
                            }
                        } else {

                            //异常返回输出错误码和错误信息
                            System.out.println("错误码=" + result.get("statusCode")
                                    + " 错误信息= " + result.get("statusMsg"));
                        }
                    }
                }).start();
                break;
            case R.id.dialog_cancel:
                centerDialogUtils.dismiss();
                break;
            case R.id.dialog_sure:
                String verificationCode = centerDialogUtils.getText(1);
                if (TextUtils.isEmpty(verificationCode)) {
                    Toast.makeText(fragment.getContext(), "验证码不能够为空", Toast.LENGTH_SHORT).show();
                    break;
                }
                // The comparison uses the latest randomCode, and doPhoneInput receives the number
                // captured at send time, not whatever the phone field shows now.
                if (verificationCode.equals(randomCode)) {
                    doPhoneInput(phone);
                    centerDialogUtils.dismiss();
                } else {
                    Toast.makeText(fragment.getContext(), "验证码错误", Toast.LENGTH_SHORT).show();
                }
                break;
            default:

                break;
        }
    }

    /**
     * 定位结果回调
     */
    AMapLocationListener locationListener = new AMapLocationListener() {

        // Error code 0 means success and shows the area-of-interest name followed by 附近; any other
        // code or a null result shows 定位失败.
        @Override
        public void onLocationChanged(AMapLocation loc) {
            if (null != loc) {
                StringBuffer sb = new StringBuffer();
                if (loc.getErrorCode() == 0) {
                    add_tv.setText(loc.getAoiName() + "附近");
                } else {
                    //定位失败
                    add_tv.setText("定位失败");
                }
            }else
                add_tv.setText("定位失败");
        }
    };

    //定位客户端
    private AMapLocationClient locationClient = null;
    //声明AMapLocationClientOption对象
    private AMapLocationClientOption locationOption = null;

    //初始化定位
    private void initLocation() {
        //初始化client
        locationClient = new AMapLocationClient(fragment.getContext());
        //设置定位参数
        locationOption = getDefaultOption();
        //设置定位参数
        locationClient.setLocationOption(locationOption);

        /**
         * 设置定位监听
         */
        locationClient.setLocationListener(locationListener);
    }

    /**
     * 默认的定位参数
     */

    private AMapLocationClientOption getDefaultOption(){
            // Configures one high-accuracy fix with reverse-geocoded address data, which the
            // listener reads through getAoiName. The network timeout is 30000 ms, or 30 s.
            AMapLocationClientOption mOption = new AMapLocationClientOption();
            mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度模式
            mOption.setGpsFirst(false);//设置是否gps优先
            mOption.setHttpTimeOut(30000L);//设置网络请求超时时间
            mOption.setNeedAddress(true);//设置是否返回逆地理地址信息
            mOption.setOnceLocation(true);//设置是否单次定位
            mOption.setOnceLocationLatest(false);//设置是否等待wifi刷新
            // setLocationProtocol is a static call, so it sets the protocol for all location
            // clients, not just this option object.
            AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP); //设置网络请求的协议
            mOption.setSensorEnable(false);//设置是否使用传感器
            mOption.setWifiScan(true); //设置是否开启wifi扫描
            mOption.setLocationCacheEnable(true); //设置是否使用缓存定位
            return mOption;
    }
}
