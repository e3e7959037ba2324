package com.nortebex.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Stored files: uploads (answering their paths, served under /res/) and the Qiniu stand-in's puts. */
class FileApi {
    static void register(ApiServer s) {
        // multipart "file1".."fileN" and "type"; answers the path, or the paths joined by "," for several
        s.route("/api/file/upload", r -> {
            List<String> paths = new ArrayList<String>();
            for (Map.Entry<String, byte[]> f : r.files.entrySet())
                paths.add(r.store.putFile(r.fileNames.get(f.getKey()), f.getValue()));
            if (paths.isEmpty())
                throw new ApiServer.ApiError(2, "没有文件");
            if (r.getInt("type", 0) != 4)
                return String.join(",", paths);
            // a video's thumbnail: the answer also gives the key and token to put the video to Qiniu with
            Map<String, Object> up = r.store.insert("upToken", Store.row("key", "video/" + (r.store.list("upToken").size() + 1) + ".mp4",
                    "token", Long.toHexString(new java.util.Random().nextLong())));
            return Store.row("storageId", paths.get(0), "key", up.get("key"), "token", up.get("token"));
        });
        s.route("/api/file/qiniu", r -> {
            byte[] data = r.files.get("file");
            if (data == null)
                throw new ApiServer.ApiError(2, "没有文件");
            String key = r.need("key");
            Map<String, Object> up = r.store.find("upToken", "token", r.get("token"));
            if (up == null || !key.equals(up.get("key")))
                throw new ApiServer.ApiError(401, "上传凭证无效");
            r.store.putFileAt(key, data);
            return Store.row("key", key, "hash", Integer.toHexString(Arrays.hashCode(data)));
        });
    }
}
