package com.obberex.io.record;

/**
 * A record of a record file, as a reader returns it.
 *
 */
abstract class Record
{
}
