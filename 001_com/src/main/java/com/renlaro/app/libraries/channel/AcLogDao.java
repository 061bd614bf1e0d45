package com.renlaro.app.libraries.channel;

import java.util.Collection;
import java.util.Map;

/**
 * Log Persist, 业务统计
 * <p>针对业务提供交互接口</p>
 */
public interface AcLogDao {

    /**
     * 插入
     * @param time 时间戳
     * @param priority 优先级
     * @param data 内容
     */
    void insert(long time, int priority, String data);

    void insert(long time, int priority, Collection<String> datas);

    /**
     * 根据优先级查询
     * @param createTimeBefore 仅仅查询这个时间前的数据
     * @param priority 优先级
     */
    Map<Integer, String> queryByPriority(long createTimeBefore, int priority);

    /**
     * 根据优先级查询
     * @param createTimeBefore 仅仅查询这个时间前的数据
     * @param priority 优先级
     * @param count 最大数量
     */
    Map<Integer, String> queryByPriority(long createTimeBefore, int priority, int count);

    /**
     * 删除失效的
     * @return 被删除的量
     */
    int deleteBefore(long failureTime);

    /**
     * 按 id 删除
     * @return 被删除的量
     */
    int deleteByIds(Collection<Integer> ids);

    /**
     * 控制存储量
     * @return 被删除的量
     */
    int trim(int upLimit);

    int count();

    byte[] encode(byte[] data);

    byte[] decode(byte[] data);

    /**
     * 关闭
     */
    void close();
}
