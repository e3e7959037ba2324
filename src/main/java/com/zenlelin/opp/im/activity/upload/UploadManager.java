/*
 * Empty class; QiniuUpload fully qualifies the SDK's UploadManager because this class has the same
 * name.
 */
package com.zenlelin.opp.im.activity.upload;

public class UploadManager {
    
}
