package com.zalrelin.core;

import android.content.Context;

import androidx.core.util.Pair;

import com.zalrelin.core.dao.FantasyModel;

import java.util.List;

/**
 * 存储接口定义
 */
public interface IFantasyStorage {

    /**
     * 通过数据ID获取数据状态
     */
    int getItemStatus(String featureId, String dataId);

    /**
     * 单个数据存储
     */
    void setItemStatus(String featureId, String dataId, int errCode);

    /**
     * 隐私隐私存储
     */
    void setFantasyPolicyAgree(String host, boolean isAgree);

    /**
     * 获取是否同意隐私
     */
    boolean getFantasyPolicyAgree();

    /**
     * 隐私隐私存储
     */
    void setFantasyPolicyAgree(boolean isAgree);

    /**
     * 获取隐私策略版本号
     */
    int getFantasyVersion(Context context);

    /**
     * 获取账户版本的隐私协议同意情况
     */
    boolean getAccountPrivacyAgree();

    /**
     * 获取国家码
     */
    String getCountryCode();

    /**
     * 设置收集到的国家码
     */
    void setCountryCode(String mccCode);

    /**
     * 获取国家地区码
     */
    String getCountryRegion();

    /**
     * 设置账号地区码
     */
    void setCountryRegion(String code);

    /**
     * 批量存储数据
     */
    void batchSetItemsStatus(List<FantasyModel> array);

    /**
     * 获取当前所有数据状态
     */
    List<FantasyModel> getStatus(List<Pair<String, String>> keys);

    /**
     * 更新已上传时间
     */
    void updateUploadTimes(List<FantasyModel> list);

    /**
     * 获取未上传数据列表
     */
    List<FantasyModel> getItemsNotUpload();

    /**
     * 清除所有数据
     */
    void clearItemsStatus();

    /**
     * 获取所有项目状态
     */
    List<FantasyModel> getAllItems();

    /**
     * 获取拒绝项目
     */
    List<FantasyModel> getRejectItems();

    /**
     * 设置当前功能版本号
     */
    void setFantasyVersion(int current);

    /**
     * 删除所有数据
     */
    void deleteAll();
}
