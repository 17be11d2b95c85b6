/*
 * Lists the in-app products the user has bought but not yet consumed, and redeems a chosen
 * purchase with a server before consuming it. onCreateView stores the root view and the shared
 * MyGlobalValue application object, and onActivityCreated needs both, so it must run afterwards.
 * onActivityCreated decodes a key, starts IabHelper setup and queries the inventory.
 * queryInventoryListener then matches the inventory against mgv_holder.udnPointData and fills two
 * aligned lists that feed the adapter. onActivityResult takes a list position, sends that
 * purchase's order id and token to a shipping endpoint, refreshes point data on success and only
 * then consumes the purchase. consumeListener re-queries the inventory, which rebuilds the list.
 */
package com.galmebex.ccstore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.PageTypes;
import com.galmebex.ccstore.myutil.PointsResponse;
import com.galmebex.ccstore.net.ApiRequestTask;
import com.galmebex.iab.udniablib.util.IabHelper;
import com.galmebex.iab.udniablib.util.IabResult;
import com.galmebex.iab.udniablib.util.Inventory;
import com.galmebex.iab.udniablib.util.Purchase;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The inventory, consume and shipping callbacks all run asynchronously and share the fields below,
 * so each one reads whatever the latest inventory query stored.
 */
public final class TransactionRecordsFragment extends Fragment {
    private static final String LOG_TAG = "UserInformation_v1_ConsumerRecords_TransactionRecords";

    /**
     * Set in onCreateView; onActivityCreated reads it to find the RecyclerView, so it is null
     * until onCreateView has run.
     */
    private View rootView;
    /**
     * Filled in onActivityCreated and given a layout manager and adapter only when an inventory
     * query succeeds.
     */
    private RecyclerView recyclerView;


    /**
     * The Application cast to MyGlobalValue, set in onCreateView. It supplies the product
     * catalogue, account, login token, reader type, loading view and other shared state used
     * throughout.
     */
    MyGlobalValue mgv_holder;

    /**
     * Created in onActivityCreated; every listener returns early while it is still null.
     */
    IabHelper billingHelper;

    //購買項目
    private ArrayList<PointsResponse.PointItem> udnPoints;
    /**
     * Kept index-aligned with udnPoints: element i is the Purchase for udnPoints element i.
     * onActivityResult uses a position to index into it directly.
     */
    private ArrayList<Purchase> purchased_arraylist;

    /**
     * Has one slot per catalogue entry in udnPointData; a slot is null when the inventory has no
     * purchase for that product id.
     */
    Purchase[] purchases; //購買項目

    /**
     * Undoes a repeating-key XOR over Base64 input; onActivityCreated uses it to obtain the string
     * passed to IabHelper.
     */
    public static final class XorCipher {
        /**
         * Base64-decodes the text with flag 0 (Base64.DEFAULT), XORs the bytes with the key's
         * bytes, and builds a String in the platform default charset. The key bytes also come from
         * key.getBytes() in the default charset.
         */
        public static String decryptString(final String encryptedText, final String key) {
            // prepare the key
            final byte[] keyBytes = key.getBytes();
            // decrypt the text
            final byte[] encryptedBytes = Base64.decode(encryptedText, 0);
            // Each key byte is reused cyclically. With key "A" there is one key byte (0x41 in
            // ASCII), so every decoded byte is XORed with that same value.
            final byte[] xorBytes = xorBytes(encryptedBytes, keyBytes);
            return new String(xorBytes);
        }
        /**
         * Returns an array as long as a, pairing a[index] with b[index % b.length]. If a has 5
         * bytes and b has 2, the key indices used are 0,1,0,1,0. b must not be empty, because
         * index % 0 throws ArithmeticException.
         */
        private static byte[] xorBytes(final byte[] a, final byte[] b) {
            final byte[] result = new byte[a.length];
            for(int index = 0; index < a.length; index ++) {
                result[index] = (byte) (a[index] ^ b[index % b.length]);
            }
            return result;
        }
    }

    /**
     * Runs after onCreateView, so rootView and mgv_holder are already set. Everything here is
     * wrapped in one try, so a failure is only logged and the billing setup never starts.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // The RecyclerView stays empty until queryInventoryListener attaches an adapter.
            recyclerView = rootView.findViewById(R.id.fragment_userinformation_v1_consumerrecords_transactionrecords_recycle);

            // Constants.TRUE chooses between two Base64 strings. The chosen one is XOR-decoded
            // below and becomes the second argument to IabHelper.
            String base64_encode = Constants.TRUE?
            "DAgIAwgrAA8DJiowKSooBng2cQMAEAQHAAAOAgAQeQAMCAgDAiYKAgAQBAAzEDUqdwswNDt4DA4l\n" +
            "Fw4gBycjAAIzCDRydW47LwM0BXcKIzQKMiNyG3YIcTVqNyxyeSlxCTIAeA1yIiQEdjUSNC9qJRIx\n" +
            "BnFwEhQvJSkEdC1wMjIwcigPEwg1CRYqEi8OIxs1LHkWKg4iMhN2dTcgMBURCgAFaikFFzEpdAlw\n" +
            "BC1xeTMAK2p0NBIoFRkNGSkEbm4RDA0KdgkEeHMqOSU3IBN0JAYLKC4nEiQHdAo0AzEFLTECIBkT\n" +
            "KhIWOQhwMyU0OyY7CgMQcnAmDwkYKHZ3dzQwInl2B3IOJxd4ORYQNhE0F3MDEzIjcRIPEjNwIiII\n" +
            "KjQXKSt3CxcNFhkJNhcOGCMPDxZzBQsxJjAuDnIQKRFqGwwRMyUSFjc0JBI4eSAObjU7CXASGwwH\n" +
            "ahEQIAISIyYubnMLczIPK3I7NHkNGAoLdAsgc3kiKyIJCgwAEisOKhc4DxAIBQAQAAM="
                    :
            "DAgIAwgrAA8DJiowKSooBng2cQMAEAQHAAAOAgAQeQAMCAgDAiYKAgAQBAA1OQ93EjZuLm4mKDRu\n" +
            "NRYqMwADAjQbDmoDF3cbM3YwKiwGDSM5bhYoEQ8SI3UHBzYDJSQHCBh0CRMNBm44JnQ3FSUQOwZ1\n" +
            "MThqEHksLHFyGW4oDndwcCgAJiQ4ERsiBih4CXR2NHAZLXExG3YkJjQbBxJ2MhATMHZweAUYDBcJ\n" +
            "IGpqCiwOMDQkcjQNNgAJAHEjJC4qK3kPCgA0K3ILbigmDHMJFHQYLwstNwRzJwUOdw5qCjgMdCQk\n" +
            "KhEWNyx3JSY5Mw1zCHR3LDQYKi8zMG45MTAwBigFdyl3MDcpCRIiGDF4NSoucQMlBRtxKBA4eHcV\n" +
            "DiMpFDUKanJwEHU2Ey0nciBuICMyNzQMBS4AdjA7LSAGEiU3CigLdwAuOxEVeREvcA8mE3UZDHEj\n" +
            "eCkXDBBzCHEFJSsCahIlDxFwdjsmcQwKNyUZBgUiF3QNdy0NMWoiDCgLABAIBQAQAAM=";

            // A one-character key, so XorCipher applies a single byte to every decoded byte.
            String decryptString_key = "A";

            // The decoded string is written to the debug log on the next line.
            String decryptString = XorCipher.decryptString(base64_encode, decryptString_key);
            Log.d(LOG_TAG,  "20180104 解密 : " + decryptString);

            // IabHelper is built with the host activity and the decoded string. startSetup
            // completes asynchronously and reports through the listener below.
            billingHelper = new IabHelper(getActivity(), decryptString);
            // The inventory query is only issued from inside this callback, so it cannot run
            // before setup has finished.
            billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    Log.d(LOG_TAG, "20180104 Setup finished.");

                    // A failed setup is only logged. Execution falls through to the null check and
                    // still attempts the inventory query.
                    if (!result.isSuccess()) {
                        Log.d(LOG_TAG, "20180104 Problem setting up In-app Billing: " + result);
                    }
                    // Have we been disposed of in the meantime? If so, quit.
                    if (billingHelper == null) return;

                    // This message is logged whether or not setup succeeded.
                    Log.d(LOG_TAG, "20180104 Setup successful. Querying inventory.");
                    try {
                        // Results arrive in queryInventoryListener. If another async billing
                        // operation is already running, IabAsyncInProgressException is thrown and
                        // only printed, so the list is not built this time.
                        billingHelper.queryInventoryAsync(queryInventoryListener);

                    } catch (IabHelper.IabAsyncInProgressException e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            // Catches anything thrown above, such as a null rootView or an exception from
            // Base64.decode, and only logs it.
            Log.d(LOG_TAG, "onActivityCreated Exception");
        }
    }

    //取得已訂閱項目查詢
    IabHelper.QueryInventoryFinishedListener queryInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Invoked after the setup callback and again after every successful consume. It rebuilds
        // udnPoints and purchased_arraylist from mgv_holder.udnPointData and attaches a new
        // adapter each time.
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // Have we been disposed of in the meantime? If so, quit.
            if (billingHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                // On failure the method returns before hiding mgv_holder.loadingView, so the
                // loading view keeps its current visibility.
                Log.d(LOG_TAG, "20180104 Failed to query inventory: " + result);
                return;
            }

            // mgv_holder.udnPointData must be non-null here; it is read straight from the shared
            // application object.
            Log.d(LOG_TAG, "20180104 getUdnPointData().size() : " + mgv_holder.udnPointData.size());
            // One slot per catalogue product, filled in catalogue order by the loop below.
            purchases = new Purchase[mgv_holder.udnPointData.size()];

            // Fresh lists are assigned on every query, so the previous contents are replaced
            // instead of added to.
            udnPoints = new ArrayList<>();
            udnPoints.clear();

            //賣掉的項目
            purchased_arraylist = new ArrayList<Purchase>();
            purchased_arraylist.clear();

            //組合結果
            for(int i = 0; i < mgv_holder.udnPointData.size(); i++) {
                // Each catalogue entry is looked up by productId, so the catalogue order decides
                // the display order.
                Log.d(LOG_TAG, "20180104 getProductId : " + mgv_holder.udnPointData.get(i).productId);
                // Inventory.getPurchase yields null when nothing is owned for this product id;
                // that null is stored in purchases as is.
                Purchase tmpPurchase = inventory.getPurchase(mgv_holder.udnPointData.get(i).productId);

                // Index i of purchases always matches index i of udnPointData.
                purchases[i] = tmpPurchase;

                //購買
                boolean ok = inventory.hasPurchase(mgv_holder.udnPointData.get(i).productId);
                // Only products for which hasPurchase is true go into the two lists below.
                Log.d(LOG_TAG, "20180104 truefalse : " + String.valueOf(ok));

                // Both lists grow together, so they stay the same length and aligned. For example,
                // if the catalogue has 4 products and only indices 1 and 3 are owned, udnPoints
                // becomes [p1, p3] and purchased_arraylist becomes [pur1, pur3]. Position 1 in
                // onActivityResult then refers to pur3.
                if(ok){
                    Log.d(LOG_TAG, "20180104 購買項目 title：" + mgv_holder.udnPointData.get(i).title);
                    Log.d(LOG_TAG, "20180104 購買項目 price：" + mgv_holder.udnPointData.get(i).price);
                    Log.d(LOG_TAG, "20180104 購買項目 productId：" + mgv_holder.udnPointData.get(i).productId);
                    Log.d(LOG_TAG, "20180104 購買項目 getPointId：" + mgv_holder.udnPointData.get(i).pointId);

                    // String.valueOf prints the whole Purchase object here, not just the order id.
                    Log.d(LOG_TAG, "20180104 getOrderId：" + String.valueOf(tmpPurchase));
                    // tmpPurchase is non-null at this point because hasPurchase returned true for
                    // the same product id.
                    Log.d(LOG_TAG, "20180104 getToken：" + tmpPurchase.getToken());


                    //資料加入
                    udnPoints.add(mgv_holder.udnPointData.get(i));

                    // Adding the item and its purchase in the same branch keeps the index
                    // alignment that onActivityResult relies on.
                    purchased_arraylist.add(tmpPurchase);
                }
            }

            // These two counts are always equal, since both lists are appended only in the branch
            // above.
            Log.d(LOG_TAG, "20180104 udnPointData_ErrorData : " + udnPoints.size());
            Log.d(LOG_TAG, "20180104 purchaseProduct_ErrorData : " + purchased_arraylist.size());

            // A span count of 1 with vertical orientation lays the items out as a single-column
            // list.
            StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(gridLayoutManager);
            // The adapter receives both aligned lists; the position that later reaches
            // onActivityResult indexes into purchased_arraylist.
            TransactionRecordsAdapter recordsAdapter = new TransactionRecordsAdapter(getActivity(), getContext(), udnPoints, purchased_arraylist);
            recyclerView.setAdapter(recordsAdapter);

            // Reached only after a successful query, once the adapter is in place.
            mgv_holder.loadingView.setVisibility(View.GONE);
        }
    };

    // Callback for when a consumption is finished
    IabHelper.OnConsumeFinishedListener consumeListener = new IabHelper.OnConsumeFinishedListener() {
        // Follows each consumeAsync call started in onActivityResult. On success it queries the
        // inventory again, so the consumed purchase drops out of the rebuilt list.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            // The callback may arrive after billingHelper has been cleared, so it stops here.
            if (billingHelper == null) {
                Log.e(LOG_TAG, "20180104 onClick --> 右上角問號3 ");
                return;
            }

            // Only a successful consumption triggers the refresh; a failure is logged and the list
            // stays as it was.
            if (result.isSuccess()) {
                Log.d(LOG_TAG, "20180104 Consumption successful. Provisioning.");

                Log.e(LOG_TAG, "20180104 onClick --> 右上角問號5 ");

                // 自動刷新列表
                try {
                    // Reuses queryInventoryListener, which replaces both lists and sets a new
                    // adapter.
                    billingHelper.queryInventoryAsync(queryInventoryListener);
                }
                catch(IabHelper.IabAsyncInProgressException e){
                    // If another async operation is still running, the refresh is skipped and the
                    // exception is only printed.
                    e.printStackTrace();
                }
            }
            else {
                // The purchase stays in the inventory, so it will appear again on the next
                // successful query.
                Log.d(LOG_TAG, "20180104 Failed to consume: " + result);
                Log.e(LOG_TAG, "20180104 onClick --> 右上角問號4 ");
            }
        }
    };

    /**
     * Inflates the layout without attaching it to the container and caches the shared application
     * object. Both are required by onActivityCreated and by the listeners.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_userinformation_v1_consumerrecords_transactionrecords, container, false);
        // The cast assumes the application class is MyGlobalValue; any other class would throw
        // ClassCastException here.
        mgv_holder = (MyGlobalValue) getActivity().getApplication();

        return rootView;
    }

    /**
     * Handles the result of an activity started with request code 20181227 and starts the
     * redemption chain: shipping request, then point and record refreshes, then consumption.
     * super.onActivityResult is called only when resultCode is RESULT_OK, because the if without
     * braces governs the whole try.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The NullPointerException catch at the end covers a null data Intent, null extras or a
        // null purchased_arraylist; any of these abandons the redemption.
        if (resultCode == Activity.RESULT_OK)
            try {
        // The inner resultCode check repeats the outer one, so the block runs only for this
        // request code with RESULT_OK.
        if (requestCode == 20181227){
            if(resultCode == Activity.RESULT_OK){
                Bundle mBundle = data.getExtras(); //取得寄送過來的資料
                    // Falls back to "99" if the extra is missing, and that value is then sent to
                    // the server as the point id.
                    String pointId = mBundle.getString("pointId", "99"); // 購買項目 pointId
                    // Defaults to 1 if missing. The value indexes purchased_arraylist directly, so
                    // it must be below that list's size.
                    int position = mBundle.getInt("position", 1);

                Log.d(LOG_TAG, "20180104 購買項目 pointId：" + String.valueOf(pointId));
                // Each call re-reads purchased_arraylist at the same position, so all three calls
                // refer to one aligned Purchase.
                Log.d(LOG_TAG, "20180104 purchaseProduct_ErrorData：" + String.valueOf(purchased_arraylist.get(position)));
                Log.d(LOG_TAG, "20180104 getOrderId：" + String.valueOf(purchased_arraylist.get(position).getOrderId()));
                Log.d(LOG_TAG, "20180104 getToken：" + String.valueOf(purchased_arraylist.get(position).getToken()));

                // Captured once so that the nested callbacks show toasts with this context, even
                // though they run later.
                final Context context = getContext();
                final String pointIdText = String.valueOf(pointId);
                // This exact Purchase object is passed to consumeAsync later, so consumption
                // targets the same item that was shipped.
                final Purchase purchase = purchased_arraylist.get(position);
                final String orderId = purchased_arraylist.get(position).getOrderId();
                // The order id and token become the transactionid and receiptdata parameters of
                // the shipping request.
                final String token = purchased_arraylist.get(position).getToken();

                        // 註冊 UDN Point
                        ApiRequestTask apiRequestTask = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
                            // The names are paired with getParamValues by index, so both arrays
                            // must stay the same length and in the same order.
                            @Override
                            public String[] getParamNames() {
                                return new String[]{"account", "udnpointid", "transactionid", "appid", "store", "receiptdata"};
                            }

                            @Override
                            public String[] getParamValues() {
                                // Values in the same order as the names: account, point id, order
                                // id, the app's package name, a fixed store name, then the
                                // purchase token.
                                return new String[]{mgv_holder.account,
                                        pointIdText,
                                        orderId,
                                        getContext().getPackageName(),
                                        "google",
                                        token};
                            }
                        });
                        // Handles the shipping reply. Status "200" leads to the point refresh and
                        // later consumption, one specific error code leads to immediate
                        // consumption, and any other status only shows a toast.
                        apiRequestTask.responseListener = new ApiRequestTask.ResponseListener() {
                            @Override
                            public void onResponse(String response) {

                                try {
                                    // A null response is treated as a connectivity problem,
                                    // handled at the matching else branch below.
                                    if (response != null) {

                                        Log.d(LOG_TAG, "20180104 content : " + String.valueOf(response));
                                        // Malformed JSON throws JSONException, which is only
                                        // printed by the catch at the end of this method.
                                        JSONObject contentObj = new JSONObject(response);

                                        // get().toString() turns a numeric 200 or a string "200"
                                        // into the same text, so both forms match.
                                        if (contentObj.get("status").toString().equals("200")) {

                                            //再次查詢UserPoint
                                            Log.d(LOG_TAG, "20180104 成功取得點數 ");

                                            //判斷原點數頁還是個人頁
                                            if (mgv_holder.readerType == PageTypes.PageType.UserInformation_v1) {
                                                //個人頁
                                                mgv_holder.remainPoint = "0";

                                                // 再次取得UserPoint剩餘點數
                                                ApiRequestTask apiRequestTask = new ApiRequestTask(context, MyGlobalValue.getActivity(),
                                                        new ApiRequestTask.ParamsProvider() {
                                                            // Paired by index with getParamValues below, as in
                                                            // the shipping request.
                                                            @Override
                                                            public String[] getParamNames() {
                                                                // The same three parameter names are used by every
                                                                // point-record request in this file.
                                                                return new String[]{"account", "type", "period"};
                                                            }

                                                            @Override
                                                            public String[] getParamValues() {
                                                                // Type "P" with an empty period is the
                                                                // remaining-points query; its reply must contain
                                                                // remain_u_point.
                                                                return new String[]{mgv_holder.account, "P", ""};
                                                            }
                                                        });
                                                // Runs on the UserInformation_v1 branch only. On
                                                // success it updates mgv_holder.remainPoint and then
                                                // starts the transaction-record request.
                                                apiRequestTask.responseListener = new ApiRequestTask.ResponseListener() {
                                                    @Override
                                                    public void onResponse(String content) {
                                                        try {
                                                            // A null reply shows the connectivity toast and
                                                            // stops, so neither the records refresh nor
                                                            // consumption happens.
                                                            if (content != null) {
                                                                // Shadows the outer contentObj; only this reply is
                                                                // examined inside the callback.
                                                                JSONObject contentObj = new JSONObject(content);
                                                                // getString is used here, so the status must be
                                                                // present or JSONException is thrown and printed
                                                                // below.
                                                                if (contentObj.getString("status").equals("200")) {


                                                                    // Errors from parsing or formatting are caught
                                                                    // inside this try, so a bad remain_u_point value
                                                                    // stops the chain before consumption.
                                                                    try {

                                                                        // 剩餘點數
                                                                        String remain_u_point = contentObj.getString("remain_u_point").toString();
                                                                        // A non-numeric value throws NumberFormatException,
                                                                        // which is caught by the generic Exception handler
                                                                        // below.
                                                                        double tmpd_remain_u_point = Double.parseDouble(remain_u_point);

                                                                        // 格式化 如12.0
                                                                        DecimalFormat df = new DecimalFormat("##.0", new java.text.DecimalFormatSymbols(java.util.Locale.US));
                                                                        // Rounds to one decimal and keeps the ".0". For
                                                                        // example, 12 gives "12.0" and 12.34 gives "12.3".
                                                                        // DecimalFormat uses US symbols (a "." separator,
                                                                        // whatever the locale) and HALF_EVEN rounding, so
                                                                        // 12.25 gives "12.2".
                                                                        double df_dnumber = Double.parseDouble(df.format(tmpd_remain_u_point));
                                                                        // Parsing the formatted text back and calling
                                                                        // String.valueOf normalises it. For example, 12
                                                                        // becomes "12.0", and 0.5 is formatted as ".5" by
                                                                        // the "##.0" pattern but stored as "0.5".
                                                                        mgv_holder.remainPoint = String.valueOf(df_dnumber);

                                                                        //刷新點數
                                                                        if (purchase != null) {
                                                                                // Only a debug log of the fragment class name, which
                                                                                // is also used as the lookup tag.
                                                                                Log.d(LOG_TAG, "20180730 UserInformation_v1.class.getName() : " + UserInformationFragment2.class.getName());
                                                                                // The fragment is looked up by its class name used
                                                                                // as a tag in the shared fragment manager.
                                                                                Fragment fragmentByTag = mgv_holder.fragmentManager.findFragmentByTag(UserInformationFragment2.class.getName());
                                                                                // instanceof is also false for a null result, so
                                                                                // nothing is refreshed when that fragment has not
                                                                                // been added.
                                                                                if (fragmentByTag instanceof UserInformationFragment2) {
                                                                                    // Refreshes the shared adapter after remainPoint has
                                                                                    // been updated, so it rebinds with the new value.
                                                                                    mgv_holder.itemAdapter.notifyDataSetChanged();
                                                                                }

                                                                                // 取得交易資料
                                                                                ApiRequestTask apiRequestTask = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
                                                                                    // Paired by index with getParamValues below.
                                                                                    @Override
                                                                                    public String[] getParamNames() {
                                                                                        // The same names as the points query; only the
                                                                                        // values below differ.
                                                                                        return new String[]{"account", "type", "period"};
                                                                                    }

                                                                                    @Override
                                                                                    public String[] getParamValues() {
                                                                                        // Type "B" with period "-1" fetches the transaction
                                                                                        // records stored in mgv_holder.pointRecords.
                                                                                        return new String[]{mgv_holder.account, "B", "-1"};
                                                                                    }
                                                                                });
                                                                                // The last step of this branch: it stores the
                                                                                // records and then consumes the shipped purchase.
                                                                                apiRequestTask.responseListener = new ApiRequestTask.ResponseListener() {
                                                                                    @Override
                                                                                    public void onResponse(String response) {
                                                                                        try {
                                                                                            // A null reply shows the connectivity toast and
                                                                                            // returns without consuming.
                                                                                            if (response != null) {
                                                                                                JSONObject contentObj = new JSONObject(response);
                                                                                                // Any status other than "200" shows a toast and
                                                                                                // returns, so the purchase stays unconsumed.
                                                                                                if (!contentObj.getString("status").equals("200")) {
                                                                                                    Toast.makeText(context, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                                                                                                    return;
                                                                                                }


                                                                                                try {

                                                                                                    // A missing "list" key throws JSONException, which
                                                                                                    // is caught below before consumption.
                                                                                                    JSONArray jArray = contentObj.getJSONArray("list");
                                                                                                    // The records are stored in shared state only; this
                                                                                                    // fragment's own list is refreshed later by
                                                                                                    // consumeListener.
                                                                                                    mgv_holder.pointRecords = jArray;

                                                                                                    // 消耗
                                                                                                    try {
                                                                                                        Log.e(LOG_TAG, "20180104 onClick --> 右上角問號2 ");
                                                                                                        // Consumption happens only after the shipping,
                                                                                                        // points and records requests have all succeeded;
                                                                                                        // consumeListener then rebuilds the list.
                                                                                                        billingHelper.consumeAsync(purchase, consumeListener);
                                                                                                    } catch (IabHelper.IabAsyncInProgressException e) {
                                                                                                        // If another billing operation is in progress, the
                                                                                                        // purchase is left unconsumed and only the stack
                                                                                                        // trace is printed.
                                                                                                        e.printStackTrace();
                                                                                                    }

                                                                                                } catch (JSONException e) {
                                                                                                    e.printStackTrace();
                                                                                                } catch (Exception e) {
                                                                                                    e.printStackTrace();
                                                                                                }
                                                                                            } else {
                                                                                                // Reached when the records reply is null.
                                                                                                Toast.makeText(context, "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                                                                                                return;
                                                                                            }


                                                                                        } catch (JSONException e) {
                                                                                            e.printStackTrace();
                                                                                        } catch (Exception e) {
                                                                                            e.printStackTrace();
                                                                                        }
                                                                                    }
                                                                                };
                                                                                // setRequestType returns the ApiRequestTask that is
                                                                                // configured and executed next; "" is passed for
                                                                                // point-record requests, and "1" for the shipping
                                                                                // request.
                                                                                ApiRequestTask recordsTask = apiRequestTask.setRequestType("");
                                                                                // The login token from shared state is attached as
                                                                                // the request cookie.
                                                                                recordsTask.cookie = mgv_holder.loginToken;
                                                                                // THREAD_POOL_EXECUTOR lets this AsyncTask run in
                                                                                // parallel instead of on the default serial
                                                                                // executor.
                                                                                recordsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://story.galmebex.com/dcstore/PointRecord");
                                                                        }


                                                                    } catch (JSONException e) {
                                                                        e.printStackTrace();
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }

                                                                } else {
                                                                    // A non-"200" points reply stops the chain here, so
                                                                    // the records request and consumption are skipped.
                                                                    Toast.makeText(getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();

                                                                    return;
                                                                }
                                                            } else {
                                                                // Reached when the points reply is null.
                                                                Toast.makeText(getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();

                                                                return;
                                                            }


                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                };
                                                // Started before the nested records request, giving
                                                // the order shipping, then points, then records,
                                                // then consumption on this branch.
                                                ApiRequestTask pointTask = apiRequestTask.setRequestType("");
                                                // The same cookie is used by every request in this
                                                // method.
                                                pointTask.cookie = mgv_holder.loginToken;
                                                pointTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://story.galmebex.com/dcstore/PointRecord");

                                            } else {
                                                //原點數頁

                                                        // 取得交易資料
                                                        ApiRequestTask apiRequestTask = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
                                                            // For any readerType other than UserInformation_v1,
                                                            // the remaining-points step is skipped and the
                                                            // records request follows shipping directly.
                                                            @Override
                                                            public String[] getParamNames() {
                                                                // Paired by index with getParamValues below.
                                                                return new String[]{"account", "type", "period"};
                                                            }

                                                            @Override
                                                            public String[] getParamValues() {
                                                                // Same "B" and "-1" query as on the other branch.
                                                                return new String[]{mgv_holder.account, "B", "-1"};
                                                            }
                                                        });
                                                        // Mirrors the records callback above: it stores the
                                                        // list in mgv_holder.pointRecords, then consumes the
                                                        // purchase.
                                                        apiRequestTask.responseListener = new ApiRequestTask.ResponseListener() {
                                                            @Override
                                                            public void onResponse(String response) {
                                                                try {
                                                                    if(response != null) {
                                                                        JSONObject contentObj = new JSONObject(response);
                                                                        // A non-"200" status shows a toast and returns,
                                                                        // leaving the purchase unconsumed.
                                                                        if (!contentObj.getString("status").equals("200")) {
                                                                            Toast.makeText(context, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                                                                            return;
                                                                        }


                                                                        try {

                                                                            JSONArray jArray = contentObj.getJSONArray("list");
                                                                            // Shared state is updated before consumption is
                                                                            // attempted.
                                                                            mgv_holder.pointRecords = jArray;

                                                                            // 消耗
                                                                            try {
                                                                                Log.e(LOG_TAG, "20180104 onClick --> 右上角問號2 ");
                                                                                // Consumption is requested only after the records
                                                                                // reply has been accepted.
                                                                                billingHelper.consumeAsync(purchase, consumeListener);
                                                                            }
                                                                            catch (IabHelper.IabAsyncInProgressException e) {
                                                                                e.printStackTrace();
                                                                            }

                                                                        } catch (JSONException e) {
                                                                            e.printStackTrace();
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                    } else {
                                                                        // Reached when the records reply is null; nothing is
                                                                        // consumed.
                                                                        Toast.makeText(context, "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                                                                        return;
                                                                    }


                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        };
                                                        // The setRequestType("") call matches the other
                                                        // point-record requests.
                                                        ApiRequestTask recordsTask = apiRequestTask.setRequestType("");
                                                        recordsTask.cookie = mgv_holder.loginToken;
                                                        // Same executor choice as the other requests, so the
                                                        // task does not wait behind unrelated AsyncTasks.
                                                        recordsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://story.galmebex.com/dcstore/PointRecord");
                                            }
                                        } else {
                                            // Matches this status text exactly. When it matches,
                                            // the points have already been granted, so the
                                            // purchase is consumed without refreshing points or
                                            // records.
                                            if (contentObj.get("status").toString().equals(" IAPUPointShipping_003")) {

                                                            /*
                                                            * 已經兌換過點數，要消耗
                                                            * */

                                                //直接消耗
                                                Log.d(LOG_TAG, "20180104 已經兌換過點數，要消耗");

                                                // 消耗
                                                try {
                                                    Log.e(LOG_TAG, "20180104 onClick --> 右上角問號2 ");
                                                    // Without this consumption the purchase would stay
                                                    // owned and reappear in the list on every inventory
                                                    // query.
                                                    billingHelper.consumeAsync(purchase, consumeListener);
                                                }catch (IabHelper.IabAsyncInProgressException e) {
                                                    e.printStackTrace();
                                                }

                                            }else{
                                                // Toast message
                                                Toast.makeText(mgv_holder.getActivity(), "資料異常，請洽客服人員。", Toast.LENGTH_SHORT).show();
                                            }
                                        }

                                    } else {
                                        // Reached when the shipping reply is null; nothing further
                                        // is requested and nothing is consumed.
                                        Toast.makeText(mgv_holder.getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        // The shipping request uses request type "1", unlike the "" used for the
                        // point-record requests.
                        ApiRequestTask shippingTask = apiRequestTask.setRequestType("1");
                        shippingTask.cookie = mgv_holder.loginToken;
                        // Sends the shipping request on the thread pool; everything after it
                        // happens in the response listener above.
                        shippingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://upoints.galmebex.com/upt/IAPUPointShipping");

            }}


            // Reached only inside the RESULT_OK branch, because of the brace-less if at the top of
            // the method.
            super.onActivityResult(requestCode, resultCode, data);
            } catch (NullPointerException e) {
                // Only NullPointerException is caught here; other exceptions thrown above still
                // propagate to the caller.
                e.printStackTrace();
        }

    }

}
