package viva.reader.meta.article;

import java.io.Serializable;
import java.util.List;

/**
 * What the "more" part under an article or magazine page shows: the related reading, the
 * related issues and brand, the footer and the heat. Passed to the fragments as a Serializable.
 */
public interface ArticleMoreMetaInterface extends Serializable {
    String getId();

    String getType();

    String getPriurl();

    int getHot();

    void setHot(int hot);

    int getCategory();

    int getMagType();

    List getRelativeLatest();

    List getRelativeHotest();

    List<NewMeta_Mag> getRelativeMag();

    NewMeta_Mag getNewMeta_Brand_Mag();

    ContentFootVo getContentFootVo();
}
