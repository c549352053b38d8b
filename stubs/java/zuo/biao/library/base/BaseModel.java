// Stand-in for ZBLibrary's zuo.biao.library.base.BaseModel (not published), written from this app's calls.
package zuo.biao.library.base;

import java.io.Serializable;

/**数据模型基类
 */
public abstract class BaseModel implements Serializable {
    private static final long serialVersionUID = 1L;

    protected long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**数据是否正确
     */
    protected abstract boolean isCorrect();
}
