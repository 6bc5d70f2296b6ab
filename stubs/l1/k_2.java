// Stand-in for the Flutter embedding's method call handler of one channel.
package l1;

import a1.c0_2;

public interface k_2 {
    void n(c0_2 call, k1.j_2 result);
}
