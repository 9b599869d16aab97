/*
 * Groups several small callback interfaces as nested types of one holder class, so callers
 * implement InterfaceUtils.Name instead of separate top-level files. The holder has no members of
 * its own. Both question listeners report success with a list of entities, and failure with only a
 * serial string. The sentence listener also passes the serial on success.
 */
package com.jalriren.cet6.interances;

import com.jalriren.cet6.entity.SentenceWordQuestionEntity;
import com.jalriren.cet6.entity.WordQuestionEntity;

import java.util.List;

/**回调统一接口
 */

public class InterfaceUtils {
    public interface OnClickWordPlay {
        void onClickedPlay(boolean playing);
    }

    public interface OnSentenceWordQuestionListener {
        void onSuccess(List<SentenceWordQuestionEntity> sentenceWordQuestionEntities, String serial);

        void onFail(String serial);
    }

    public interface OnListenRecycleScrollListen {
        void onScrolled();
    }

    public interface OnWordQuestionListener {
        void onSuccess(List<WordQuestionEntity> wordQuestionEntities);

        void onFail(String serial);
    }

    public interface WordDeleteOnClickListener{
        void onDeleteClick(int pos);
    }

    public interface OnClickedWordPlay{
        void onClickedPlay();
    }

    public interface OnTitleItemClickListener{
        void onTitleItemClick(int type);
    }
}
