/*
 * Creates or edits one delivery address and stores it as JSON in shared preferences. initContent
 * reads an optional AddressDto from the intent, sets the title and fields from it, then builds the
 * phone checker and the bottom region dialog. Picking a region replaces the held DTO with a new
 * one that holds only the four region parts. Saving checks the inputs in order, copies name, phone
 * and detail onto the held DTO, stores it and closes the screen.
 */
package com.talviren.bluervoice.mine.address;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import chihane.jdaddressselector.BottomDialog;
import chihane.jdaddressselector.OnAddressSelectedListener;
import chihane.jdaddressselector.model.City;
import chihane.jdaddressselector.model.County;
import chihane.jdaddressselector.model.Province;
import chihane.jdaddressselector.model.Street;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseActivity;
import com.talviren.bluervoice.utils.JudgeUtils;
import com.talviren.bluervoice.utils.SharePreferenceUtils;
import com.talviren.httplib.own.dto.AddressDto;
import com.google.gson.Gson;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 编辑收货地址
 */
@ContentView(R.layout.activity_address_edit)
public class AddressEditActivity extends BaseActivity implements OnAddressSelectedListener {

    @ViewInject(R.id.name_et)
    EditText nameEditText;
    @ViewInject(R.id.phone_et)
    EditText phoneEditText;
    @ViewInject(R.id.address_detail_et)
    EditText addressDetailEditText;
    @ViewInject(R.id.address_tv)
    TextView addressTextView;

    /**
     * Null until a DTO arrives through the intent or a region is picked; the save path reads null
     * as no region chosen.
     */
    private AddressDto addressDto;
    private BottomDialog addressDialog;
    private JudgeUtils judgeUtils;

    private void loadAddress(Intent intent) {
        addressDto = (AddressDto) intent.getSerializableExtra("com.talviren.bluervoice.EXTRA_ADDRESS_DTO");
        // A missing extra selects the add-address title, a present one the edit-address title.
        titleView.setText(getResources().getString(addressDto == null ? R.string.address_add_address : R.string.address_edit_address));
    }

    private void showAddress() {
        if (addressDto != null) {
            nameEditText.setText(addressDto.getName());
            phoneEditText.setText(addressDto.getPhone());
            addressDetailEditText.setText(addressDto.getAddress());
            // String concatenation renders a null part as the text "null", whereas
            // onAddressSelected substitutes empty strings.
            addressTextView.setText(addressDto.getProvince() + " " + addressDto.getCity() + " " + addressDto.getArea() + " " + addressDto.getStreet());
        }
    }

    @Event(R.id.address_rlt)
    private void onAddressEvent(View v) {
        addressDialog.show();
    }

    @Event(R.id.top_right_btn)
    private void onSaveEvent(View v) {
        String name = nameEditText.getText().toString().trim();
        String phone = phoneEditText.getText().toString().trim();
        String address = addressDetailEditText.getText().toString().trim();

        if (TextUtils.isEmpty(name)) {
            showToastResource(R.string.address_input_consignee);
        } else if (judgeUtils.isValidPhone(phone)) {
            if (addressDto == null) {
                showToast("请选择地区");
            } else if (TextUtils.isEmpty(address)) {
                showToast("请填写详细地址");
            } else {
                addressDto.setName(name);
                addressDto.setPhone(phone);
                addressDto.setAddress(address);
                // A single fixed key is used, so each save overwrites the address stored before.
                SharePreferenceUtils.getInstance(this).put("com.talviren.bluervoice.SHARE_ADDRESS_DTO", new Gson().toJson(addressDto));
                finish();
            }
        }
    }

    @Override
    public void onAddressSelected(Province province, City city, County county, Street street) {
        // Null parts are left out and each present part except the street is followed by a space,
        // so province A and city B with no county or street give "A B ".
        addressTextView.setText((province == null ? "" : province.name + " ")
                + (city == null ? "" : city.name + " ")
                + (county == null ? "" : county.name + " ")
                + (street == null ? "" : street.name));
        // A new DTO replaces the held one instead of updating it, so name, phone and detail from a
        // DTO loaded through the intent are not kept here; the save step sets them again from the
        // inputs.
        addressDto = new AddressDto();
        addressDto.setProvince(province == null ? "" : province.name);
        addressDto.setCity(city == null ? "" : city.name);
        addressDto.setArea(county == null ? "" : county.name);
        addressDto.setStreet(street == null ? "" : street.name);
    }

    @Override
    public void initContent() {
        // loadAddress must run before showAddress, which reads the DTO it sets.
        loadAddress(getIntent());
        showAddress();
        judgeUtils = new JudgeUtils(this);
        addressDialog = new BottomDialog(this);
        addressDialog.setOnAddressSelectedListener(this);
    }
}
