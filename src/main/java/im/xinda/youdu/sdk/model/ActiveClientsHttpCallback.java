/*
 * Turns the login-device list response into ClientItem objects and flags the one whose id matches
 * the API client's device id as current. It then drops every item that collectPrimaryClients
 * picks. It stores what is left on the owning OtherModelImpl, which FetchActiveClientsTask and
 * NotifyActiveClientsTask read afterwards.
 */
package im.xinda.youdu.sdk.model;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import im.xinda.youdu.jgapi.ApiClient;
import im.xinda.youdu.sdk.item.ClientItem;
import im.xinda.youdu.sdk.lib.log.Logger;

import java.util.ArrayList;
import java.util.List;

class ActiveClientsHttpCallback implements YDHttpCallback<List> {

    final FetchActiveClientsTask task;
    final ApiClient client;

    ActiveClientsHttpCallback(FetchActiveClientsTask task, ApiClient client) {
        this.task = task;
        this.client = client;
    }

    @Override
    public List onSuccess(YDHttpResponse response) {
        // With no JSON this returns null before the owner is touched, so any earlier cached list
        // and its loaded flag stay as they were.
        if (response.getJson() == null) return null;

        // The list stays null when the devices array is empty, so an empty response caches null,
        // not an empty list.
        List clients = null;
        JSONArray jsonArray = response.getJson().getJSONArray("devices");
        for (int i = 0; i < jsonArray.size(); i++) {
            if (clients == null) {
                clients = new ArrayList<ClientItem>();
            }
            JSONObject clientJsonData = jsonArray.getJSONObject(i);
            ClientItem client = new ClientItem();
            client.setDeviceId(clientJsonData.getString("devId"));
            client.setLoginState(clientJsonData.getIntValue("state"));
            client.setClienType(clientJsonData.getIntValue("type"));
            client.setVersion(clientJsonData.getString("version"));
            client.setLoginTime(clientJsonData.getLongValue("ontime"));
            // Flagging the current device here is what makes collectPrimaryClients remove it a few
            // lines below.
            client.setCurrentDevice(this.client.DeviceId().equals(client.getDeviceId()));
            clients.add(client);
        }

        if (clients != null) {
            clients.removeAll(OtherModelImpl.collectPrimaryClients(clients));
            // Only the count is compared: a new list with the same length as the cache does not
            // trigger recoverFileApp, even if its devices differ.
            if (clients.size() > 0 &&
                    (task.owner.activeClients == null || clients.size() != task.owner.activeClients.size())) {
                if (Logger.DEBUG) {
                    for (ClientItem item : (List<ClientItem>) clients) {
                        Logger.debug("client Type:" + item.getClienType());
                    }
                }
                task.owner.modelContainer.getSessionModel().recoverFileApp();
            }
        }

        task.owner.activeClients = clients;
        task.owner.activeClientsLoaded = true;
        return clients;
    }

    @Override
    public List onFailure(YDHttpResponse response) {
        // A failed request leaves the owner's cache and loaded flag unchanged.
        return null;
    }
}
