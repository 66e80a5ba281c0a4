/*
 * Builds the competition sign-up form and keeps it in step with the server. onCreateView shows the
 * loading dialog and requests the member's events and the provinces. Every reply comes back
 * through onRequestResult, which hides the dialog and passes successes to showResult. showResult
 * tells replies apart by type: an event list becomes checkboxes, a location list fills one of
 * three spinners, and any other reply counts as a finished registration. The three id lists match
 * the spinners' entries by index, and choosing a province or a city sends the next location
 * request, so the lists fill in the order province, city, county.
 */
package com.velrivan.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.app.request.ApiRequest;
import com.app.request.ResultCallback;
import com.d.d.AppException;
import com.json.mapping.DateConverter;
import com.velrivan.R;
import com.velrivan.api.BaseResponse;
import com.velrivan.api.event.EventListRequest;
import com.velrivan.api.event.EventRegisterRequest;
import com.velrivan.api.event.LocationListRequest;
import com.velrivan.config.AppManager;
import com.velrivan.model.CityInfo;
import com.velrivan.model.CountryInfo;
import com.velrivan.model.EventInfo;
import com.velrivan.model.ProvinceInfo;
import com.velrivan.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Sign-up for the dance competition, for logged-in members: the member's events, already joined
 * ones shown as such, the entrant's details and a province, city and county chosen in turn.
 * Use the {@link #newInstance} factory method to
 * create an instance of this fragment.
 */
public class AdsFragment extends Fragment implements ResultCallback {
    public static final String TAG = "AdsFragment";

    /**
     * The host is expected to be a WXEntryActivity, as for NewsListFragment.
     */
    private WXEntryActivity activity;
    /**
     * Holds one CheckBox per event, each tagged with its event id, which register reads back by
     * position.
     */
    private LinearLayout eventList;
    private Spinner provinceSpinner;
    private Spinner citySpinner;
    private Spinner countySpinner;

    /**
     * Ids in the order of the spinners' entries.
     */
    private final List<Long> provinceIds = new ArrayList<>();
    private final List<Long> cityIds = new ArrayList<>();
    private final List<Long> countyIds = new ArrayList<>();

    /**
     * Takes no arguments, because all data is fetched in onCreateView.
     */
    public static AdsFragment newInstance() {
        return new AdsFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other host leaves activity null, and the dialog, toast and adapter code all use it,
        // so the fragment needs a WXEntryActivity host.
        if (context instanceof WXEntryActivity) {
            activity = (WXEntryActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_ads, container, false);
        eventList = (LinearLayout) rootView.findViewById(R.id.ads_event_list);
        provinceSpinner = (Spinner) rootView.findViewById(R.id.ads_province);
        citySpinner = (Spinner) rootView.findViewById(R.id.ads_city);
        countySpinner = (Spinner) rootView.findViewById(R.id.ads_county);

        // Choosing a province loads its cities, and choosing a city its counties.
        provinceSpinner.setOnItemSelectedListener(new SpinnerListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes provinceIds because the spinner entries and the ids were filled
                // in the same loop.
                loadLocations(provinceIds.get(position), 0);
            }
        });
        citySpinner.setOnItemSelectedListener(new SpinnerListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The 0 province id does not matter here, because showResult checks the city id
                // first.
                loadLocations(0, cityIds.get(position));
            }
        });

        rootView.findViewById(R.id.ads_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register(rootView);
            }
        });

        // One dialog covers both requests that follow, and it is hidden as soon as the first reply
        // arrives.
        activity.showLoadingDialog();
        send(new EventListRequest(this));
        // A Spinner reports its first entry as selected once it gets an adapter, so filling the
        // provinces goes on to load the first province's cities and then that city's counties.
        loadLocations(0, 0);
        return rootView;
    }

    @Override
    public void onPause() {
        // Drops this fragment as a result listener, so replies that arrive after the pause no
        // longer reach it.
        AppManager.getInstance().getDelegate().removeListener(this);
        super.onPause();
    }

    /**
     * With both ids 0 the provinces come back, with a province id its cities, with a city id its
     * counties.
     */
    private void loadLocations(long provinceId, long cityId) {
        LocationListRequest request = new LocationListRequest(this);
        request.setProvinceId(provinceId);
        request.setCityId(cityId);
        // The same object comes back in onRequestResult still carrying these ids, which is how
        // showResult knows which spinner to fill.
        send(request);
    }

    private void register(View rootView) {
        EventRegisterRequest request = new EventRegisterRequest(this);
        List<Long> eventIds = new ArrayList<>();
        // Every child is a CheckBox that showResult added in event order.
        for (int i = 0; i < eventList.getChildCount(); i++) {
            CheckBox box = (CheckBox) eventList.getChildAt(i);
            // Joined events are disabled, so they are left out even though they are ticked. If
            // nothing new is ticked, an empty list is still sent.
            if (box.isEnabled() && box.isChecked()) {
                eventIds.add((Long) box.getTag());
            }
        }
        request.setEventIds(eventIds);
        request.setName(text(rootView, R.id.ads_name));
        try {
            // The birthday text goes through the JSON date converter. If it cannot be parsed, the
            // birthday is never set on the request.
            request.setBirthday((Date) DateConverter.getInstance().convertFromJson(text(rootView, R.id.ads_birthday)));
        } catch (AppException e) {
            // Left empty: the server names the missing field.
            e.log();
        }
        request.setPlaceOfBirth(text(rootView, R.id.ads_place_of_birth));
        request.setNationality(text(rootView, R.id.ads_nationality));
        // selectedId gives 0 when a spinner has no selection or its id list is too short for the
        // position.
        request.setProvinceId(selectedId(provinceSpinner, provinceIds));
        request.setCityId(selectedId(citySpinner, cityIds));
        request.setCountryId(selectedId(countySpinner, countyIds));
        request.setAddress(text(rootView, R.id.ads_address));
        request.setMobile(text(rootView, R.id.ads_mobile));
        request.setQq(text(rootView, R.id.ads_qq));
        request.setWechat(text(rootView, R.id.ads_wechat));
        request.setEmail(text(rootView, R.id.ads_email));
        activity.showLoadingDialog();
        send(request);
    }

    private void send(ApiRequest request) {
        try {
            // When dispatch throws, no result will come back, so the dialog is hidden here instead
            // of in onRequestResult.
            AppManager.getInstance().getDelegate().dispatch(request);
        } catch (AppException e) {
            e.printStackTrace();
            activity.hideLoadingDialog();
        }
    }

    @Override
    public void onRequestResult(int requestCode, ApiRequest request) {
        // Results can arrive after the fragment is detached.
        if (!isAdded() || request == null) {
            return;
        }
        // The request object doubles as its reply, and the cast relies on every request sent from
        // here being a BaseResponse.
        BaseResponse response = (BaseResponse) request;
        activity.hideLoadingDialog();
        // Only code 0 with status 0 counts as success. Codes -13, -12 and -2 get fixed toasts, and
        // any other code or a nonzero status shows the server's message.
        switch (requestCode) {
            case -13:
                Toast.makeText(activity, R.string.no_network, Toast.LENGTH_SHORT).show();
                break;
            case -12:
            case -2:
                Toast.makeText(activity, R.string.timeout, Toast.LENGTH_SHORT).show();
                break;
            case 0:
                if (response.getStatus() == 0) {
                    showResult(response);
                } else {
                    showMessage(response.getMessage());
                }
                break;
            default:
                showMessage(response.getMessage());
                break;
        }
    }

    private void showResult(BaseResponse response) {
        if (response instanceof EventListRequest) {
            // Cleared first, so the reload after a registration replaces the boxes instead of
            // adding a second set.
            eventList.removeAllViews();
            for (EventInfo event : ((EventListRequest) response).getEventList()) {
                CheckBox box = new CheckBox(activity);
                // register casts this tag back to Long.
                box.setTag(event.getEventId());
                // A joined event stays ticked and can't be sent again.
                if (event.getIsJoined()) {
                    box.setText(event.getEventName() + getString(R.string.ads_joined));
                    box.setChecked(true);
                    box.setEnabled(false);
                } else {
                    box.setText(event.getEventName());
                }
                eventList.addView(box);
            }
        } else if (response instanceof LocationListRequest) {
            LocationListRequest locations = (LocationListRequest) response;
            List<String> names = new ArrayList<>();
            // A city request carries province id 0, so the city id must be tested first. For
            // example, a reply for city 42 fills the counties, one for province 7 fills the
            // cities, and one with both ids 0 fills the provinces.
            if (locations.getCityId() > 0) {
                // Each id list is cleared and refilled in the same loop as the names, so index i
                // of the list and entry i of the spinner are the same place.
                countyIds.clear();
                for (CountryInfo county : locations.getCountryList()) {
                    countyIds.add(county.getCountryId());
                    names.add(county.getCountryName());
                }
                fill(countySpinner, names);
            } else if (locations.getProvinceId() > 0) {
                cityIds.clear();
                for (CityInfo city : locations.getCityList()) {
                    cityIds.add(city.getCityId());
                    names.add(city.getCityName());
                }
                fill(citySpinner, names);
            } else {
                provinceIds.clear();
                for (ProvinceInfo province : locations.getProvinceList()) {
                    provinceIds.add(province.getProvinceId());
                    names.add(province.getProvinceName());
                }
                fill(provinceSpinner, names);
            }
        } else {
            // Any other successful reply can only be from EventRegisterRequest, the one other
            // request this fragment sends.
            Toast.makeText(activity, R.string.ads_register_success, Toast.LENGTH_SHORT).show();
            // Reloaded so the events just joined show as joined.
            send(new EventListRequest(this));
        }
    }

    private void showMessage(String message) {
        // A null or empty message shows no toast.
        if (message != null && !message.isEmpty()) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }

    private void fill(Spinner spinner, List<String> names) {
        // The new adapter lists the names in the same order as the id list filled alongside them.
        spinner.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, names));
    }

    private static long selectedId(Spinner spinner, List<Long> ids) {
        int position = spinner.getSelectedItemPosition();
        // getSelectedItemPosition returns -1 when nothing is selected; that value, or any position
        // at or past the size of ids, gives 0.
        return position >= 0 && position < ids.size() ? ids.get(position) : 0;
    }

    private static String text(View rootView, int id) {
        // The id must name an EditText in the inflated layout, and its text is passed on
        // untrimmed.
        return ((EditText) rootView.findViewById(id)).getText().toString();
    }

    /**
     * Left empty because this fragment sends no image or string requests.
     */
    @Override
    public void onBitmapResult(int requestCode, Bitmap bmp, ImageView imgView) {
    }

    @Override
    public void onStringResult(int requestCode, String body) {
    }

    /**
     * Lets the listeners above override only onItemSelected, while clearing the selection does
     * nothing.
     */
    private abstract static class SpinnerListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
