/*
 * Declares one callback, ProcessFinished, that receives a Boolean result.
 */
package altevel.k_v_a.com.altevel;

public interface FormProcessFinished {
    void ProcessFinished(Boolean response);

}
