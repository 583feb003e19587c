/*
 * Static fields are created once, when the class is first initialised, and each getter returns
 * that same object every time, so all callers share one instance of each data access object. The
 * message-center object is returned as its concrete class, as are UnCollectDAO and DownloadDAO.
 */
package viva.reader.db;

/**
 * Hands out the one instance of each data access object.
 */
public class DAOFactory {
    /**
     * Built when the class loads, in field order; the hot-article object reaches the user object
     * only later, inside its method calls.
     */
    private static final UserDAO userDAO = new UserDAOImpl();
    private static final CollectDAO collectDAO = new CollectDAOSqlImpl();
    private static final UnCollectDAO unCollectDAO = new UnCollectDAO();
    private static final ContributeDAO contributeDAO = new ContributeDAOImpl();
    private static final SubscriptionDAO subscriptionDAO = new SubscriptionDAOImpl();
    private static final MessageCenterDAOImpl messageCenterDAO = new MessageCenterDAOImpl();
    private static final HotArticleDAO hotArticleDAO = new HotArticleDaoSqlImpl();
    private static final DownloadDAO downloadDAO = new DownloadDAO();

    public static UserDAO getUserDAO() {
        return userDAO;
    }

    public static CollectDAO getCollectDAO() {
        return collectDAO;
    }

    public static UnCollectDAO getUnCollectDAO() {
        return unCollectDAO;
    }

    public static ContributeDAO getContributeDAO() {
        return contributeDAO;
    }

    public static SubscriptionDAO getSubscriptionDAO() {
        return subscriptionDAO;
    }

    /**
     * Returned as MessageCenterDAOImpl, so callers depend on the implementation itself.
     */
    public static MessageCenterDAOImpl getMessageCenterDAO() {
        return messageCenterDAO;
    }

    public static HotArticleDAO getHotArticleDao() {
        return hotArticleDAO;
    }

    public static DownloadDAO getDownloadDAO() {
        return downloadDAO;
    }
}
