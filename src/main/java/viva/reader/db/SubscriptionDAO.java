package viva.reader.db;

import java.util.ArrayList;

import viva.reader.meta.Login;
import viva.reader.meta.guidance.Subscription;

/**
 * 订阅相关数据操作: the user's subscriptions (viva_user_sub) and the subscribe/unsubscribe actions
 * not yet sent to the server (viva_cache_sub).
 */
public interface SubscriptionDAO {
    boolean addSubscription(Subscription subscription, int userId);

    boolean deleteSubscription(Subscription subscription, int userId);

    boolean deleteSubscription(ArrayList<Subscription> subscriptions, int userId);

    boolean deleteAllSubByUser(int userId);

    ArrayList<Subscription> getMySubscription(int userId);

    ArrayList<Subscription> getMySubscription(int userId, Login login);

    /**
     * Number of magazine subscriptions (types 1 and 8) the user holds.
     */
    int getCurrentSubCount(int userId);

    /**
     * Records a subscribe or unsubscribe (isIssubscribed) to send later.
     */
    boolean changeSubscription(Subscription subscription, int userId);

    boolean changeSubscription(ArrayList<Subscription> subscriptions, int userId);

    ArrayList<Subscription> getAllCache(int userId);

    boolean delSubInCache(Subscription subscription, int userId);

    boolean deleteAllCache(int userId);
}
