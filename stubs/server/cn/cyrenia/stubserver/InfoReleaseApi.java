package cn.cyrenia.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * The info release calls under YYGYContants.INFO_RELEASE_BASE.
 */
class InfoReleaseApi {

    static final String BASE = "/services/InfoReleaseService";

    static void register(StubServer server) {
        JsonObject releases = server.data.getAsJsonObject("infoReleases");
        JsonArray complaints = new JsonArray();
        server.data.add("complaints", complaints);

        server.soap(BASE, "infoComplain", request -> {
            String infoReleaseId = request.get("infoReleaseId").getAsString();
            if (!releases.has(infoReleaseId)) {
                return StubServer.fail("该信息不存在或已删除");
            }
            JsonObject complaint = new JsonObject();
            complaint.add("memberId", request.get("memberId"));
            complaint.addProperty("infoReleaseId", infoReleaseId);
            complaint.add("reason", request.get("reason"));
            complaints.add(complaint);
            return StubServer.ok();
        });
    }
}
