package cloud.melvono.api.file;

import android.graphics.Color;

import cloud.melvono.entity.FieldEntity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 动态表单文件
 */
public class FormFile {
    /**
     * Upload states 1 to 5. getStateName and getStateColor map these values. Any other state gives
     * an empty name and black.
     */
    final public static int StateWaiting = 1;
    final public static int StateUploading = 2;
    final public static int StateCached = 3;
    final public static int StateSuccess = 4;
    final public static int StateFail = 5;
    private String createTime;
    private int state;
    private Integer progress = 0;
    private boolean uploadFail = false;
    /**
     * Public and defaults to true. No method in this class reads it.
     */
    public boolean cache = true;
    private String parameterName;// 参数名称
    private String filname;// 文件名称
    private File file;// 文件
    private FieldEntity field; // 字段属性
    private byte[] data;
    private String keyName;

    /**
     * 构造函数
     *
     * @param filname  文件名称
     * @param data     数据
     * @param formname 表单名称
     */
    public FormFile(String filname, byte[] data, String formname,
                    String contentType) {
        super();
        this.data = data;
        this.filname = filname;
        this.parameterName = formname;
    }

    /**
     * This and the other File-based constructors default the multipart field name to "filename"
     * and the state to StateWaiting.
     */
    public FormFile(File file, FieldEntity field) {
        this.field = field;
        this.parameterName = "filename";
        this.state = StateWaiting;
        this.file = file;
        this.filname = file.getName();
    }

    public FormFile(String filname) {
        this.parameterName = "filename";
        this.file = new File(filname);
        this.state = StateWaiting;
        this.filname = file.getName();
    }

    /**
     * 获取创建时间
     *
     * @return the 创建时间
     */
    public String getCreateTime() {
        return createTime;
    }

    /**
     * Sets 创建时间
     *
     * @param createTime 创建时间
     */
    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * 获取文件上传状态
     *
     * @return the 状态
     */
    public int getState() {
        return this.state;
    }

    /**
     * Sets 状态
     *
     * @param value 状态
     */
    public void setState(int value) {
        this.state = value;
    }

    /**
     * 是否上传失败
     *
     * @return the boolean值
     */
    public boolean isUploadFail() {
        return uploadFail;
    }

    /**
     * Sets 是否上传失败.
     *
     * @param uploadFail the 是否上传失败
     */
    public void setUploadFail(boolean uploadFail) {
        this.uploadFail = uploadFail;
    }

    /**
     * 获取完成进度
     *
     * @return the 完成进度
     */
    public Integer getProgress() {
        return this.progress;
    }

    /**
     * Sets 进度 .
     *
     * @param progress the 进度
     */
    public void setProgress(Integer progress) {
        this.progress = progress;
    }

    public FormFile(File file) {
        this.file = file;
        this.parameterName = "filename";
        this.state = StateWaiting;
        this.filname = file.getName();
    }

    /**
     * File 文件
     *
     * @return the 文件
     */
    public File getFile() {
        return file;
    }

    /**
     * Gets field.
     *
     * @return the 字段
     */
    public FieldEntity getField() {
        return field;
    }

    /**
     * 获取数据
     *
     * @return the 数据
     */
    public byte[] getData() {
        return data;
    }

    /**
     * Gets filname.
     *
     * @return the filname
     */
    public String getFilname() {
        return filname;
    }

    /**
     * Sets filname.
     *
     * @param filname the 文件名称
     */
    public void setFilname(String filname) {
        this.filname = filname;
    }

    /**
     * Gets form name.
     *
     * @return the form name
     */
    public String getParameterName() {
        return parameterName;
    }

    /**
     * Sets form name.
     *
     * @param formname the 表单名称
     */
    public void setParameterName(String formname) {
        this.parameterName = formname;
    }

    /**
     * 获得文件附件实体
     *
     * @return the 文件实体
     */
    public Map<String, String> getFileEntity() {
        // Builds the attachment record the server expects. file_size is in KB as a decimal string;
        // for example, 1536 bytes gives "1.5". This throws a NullPointerException for a FormFile
        // built from bytes, because file is null then.
        Map<String, String> entity = new HashMap<String, String>();
        entity.put("key_name", file.getName());
        entity.put("file_size", String.valueOf(1.0 * file.length() / 1024.0));
        return entity;
    }

    /**
     * 获取名称状态
     *
     * @return the 状态名称
     */
    public String getStateName() {
        String name = "";
        switch (this.state) {
            case StateWaiting:
                name = "等待上传";
                break;
            case StateUploading:
                name = "上传中";
                break;
            case StateCached:
                name = "本地缓存";
                break;
            case StateSuccess:
                name = "上传成功";
                break;
            case StateFail:
                name = "上传失败";
                break;
        }
        return name;
    }

    /**
     * 获取状态颜色
     *
     * @return the 状态颜色
     */
    public int getStateColor() {
        int color = Color.BLACK;
        switch (this.state) {
            case StateWaiting:
                color = Color.BLACK;
                break;
            case StateUploading:
                // Orange for uploading. The success colour below is a dark green.
                color = Color.rgb(0xFF, 0x64, 0);
                break;
            case StateCached:
                color = Color.BLUE;
                break;
            case StateSuccess:
                color = Color.rgb(0x00, 0x64, 0x00);
                break;
            case StateFail:
                color = Color.RED;
                break;
        }
        return color;
    }

    /**
     * Gets key name.
     *
     * @return the key name
     */
    public String getKeyName() {
        return keyName;
    }

    /**
     * Sets key name.
     *
     * @param keyName the key name
     */
    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }
}
